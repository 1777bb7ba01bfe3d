/*
 * Request parameter holder with a single uaid string, empty by default.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetCorpList(
    var uaid: String = ""
)
