/*
 * Push-message request parameters; type holds an integer code, defaulting to OPAesKeyType.Uaid's.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetPushMessage(
    var uaid: String = "",
    var type: Int = OPAesKeyType.Uaid.type,
    var hash: String = ""
)
