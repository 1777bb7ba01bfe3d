/*
 * Read-only terminal entry of OTP id, OTP and rssi defaulting -99.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultTerminalsData(
    val otpId : String = "",
    val otp : String = "",
    val rssi : Int = -99
)
