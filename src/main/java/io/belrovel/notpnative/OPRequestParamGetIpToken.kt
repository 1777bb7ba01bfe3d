/*
 * Request parameter holder with a single mSerial string, empty by default.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetIpToken(
    var mSerial: String = ""
)
