/*
 * Request parameter holder with a single corpDomain string, empty by default.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetCell(
    var corpDomain: String = ""
)
