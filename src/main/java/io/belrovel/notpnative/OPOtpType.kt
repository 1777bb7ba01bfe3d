/*
 * Maps four OTP kinds to the integer codes 0 through 3.
 */
package io.belrovel.notpnative

enum class OPOtpType(val type: Int) {
    UserOtp (0),
    UserOtpWithSessionId (1),
    ServiceOtp (2),
    TranOtp (3)
}
