/*
 * Holds two token strings and an integer option, all defaulting to empty strings or zero.
 */
package io.belrovel.notpnative

data class OPResponseParamGetIpToken(
    var ipToken: String = "",
    var optionValue: Int = 0,
    var ipTokenDecrypted: String = ""
)
