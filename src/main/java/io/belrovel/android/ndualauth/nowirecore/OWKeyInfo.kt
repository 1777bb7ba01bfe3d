/*
 * Mutable holder for a service name, OTP id, OTP key and integer expiry.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWKeyInfo(
    var serviceName: String = "",
    var otpId: String = "",
    var otpKey: String = "",
    var expireDt: Int = 0
)
