/*
 * Carries a type code, two info strings and the parsed OPRotpInfo, all defaulted so an empty
 * instance is valid.
 */
package io.belrovel.notpnative

data class OPResponseParamGetRotpInfo(
    var type: Int = OPAesKeyType.Uaid.type,
    var rotpInfo: String = "",
    var rotpInfoDecrypted: String = "",
    var rotpInfoData: OPRotpInfo = OPRotpInfo(),
)
