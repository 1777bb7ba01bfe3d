/*
 * Single-terminal result with OTP id, OTP, extra text and success flag defaulting true.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultGetTaggingTerminal(
    var otpId : String = "",
    var otp : String = "",
    var extra : String = "",
    var result:  Boolean = true
)
