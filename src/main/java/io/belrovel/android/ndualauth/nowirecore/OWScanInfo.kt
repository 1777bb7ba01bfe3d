/*
 * Mutable scan-result record; strings default empty and rssi defaults to -99.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWScanInfo(
    var deviceName:String="",
    var serviceName:String="",
    var otpId:String="",
    var otp:String="",
    var rssi:Int=-99,
)
