/*
 * Mutable holder that pairs an OPResponseParamGetCell result with key bytes, an OTP time and
 * string identifiers.
 */
package io.belrovel.notpnative

/**
 * As a data class, its generated equals compares keyData by array reference; otpTime starts at -1
 * and the strings start empty.
 */
data class OPCellInfo(
        var getCell: OPResponseParamGetCell?,
        var keyData: ByteArray?,
        var otpTime: Int = -1,
        var keyString: String = "",
        var mSerial: String = "",
        var pushId: String = "",
        var uaid: String = ""
)
