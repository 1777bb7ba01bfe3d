/*
 * Mutable record of service name, OTP id, key and integer expiry.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWRefData(
    var serviceName:String = "",
    var otpId:String="",
    var otpKey:String= "",
    var expireDt : Int=0
)
