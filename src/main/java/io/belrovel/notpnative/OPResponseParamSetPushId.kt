/*
 * Holds a non-null result string that starts empty, shaped like OPResponseParamSetIp.
 */
package io.belrovel.notpnative

data class OPResponseParamSetPushId(
    var result: String = ""
)
