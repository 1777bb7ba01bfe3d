/*
 * Maps three OTP action kinds to the integer codes 0 through 2.
 */
package io.belrovel.notpnative

enum class OPOtpActionType(val type: Int) {
    OkCancel (0),
    UserOtp (1),
    TranOtp (2)
}
