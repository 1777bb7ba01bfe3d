/*
 * OTP generation settings, defaulting to six digits, SHA1 and sixty-unit steps.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWOtpGenInfo(
    var codeDigits : Int = 6,
    var algo : OWHmacAlgo = OWHmacAlgo.SHA1,
    var timeStep : Long = 60
)
