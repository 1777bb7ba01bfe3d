/*
 * Pairs each reference constant with a fixed lowercase string id.
 */
package io.belrovel.android.ndualauth.nowirecore

enum class OWReferenceId(val id:String) {
    OtpInfoId("otpinfoid"),
    FirstRunId("firstrunid")
}
