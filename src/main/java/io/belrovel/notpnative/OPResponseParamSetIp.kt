/*
 * Holds a non-null result string that stays empty until a value is assigned.
 */
package io.belrovel.notpnative

data class OPResponseParamSetIp(
    var result: String = ""
)
