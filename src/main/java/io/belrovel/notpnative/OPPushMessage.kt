/*
 * Mutable push message record whose properties all have defaults, so it can be built empty and
 * filled in later.
 */
package io.belrovel.notpnative

/**
 * The two type fields store the enums' raw Int codes, not enum values.
 */
data class OPPushMessage(
    var serverType: Int = OPServerType.Mobile.type,
    var otpActionType: Int = OPOtpActionType.UserOtp.type,
    var userName: String = "",
    var serviceName: String = "",
    var serviceType: String = "",
    var date: String = "",
    var time: String = "",
    var corpCode: String = "",
    var retryCount: Int = 0,
    var corpDomainName: String = "",
    var corpDomain: String = "",
    var cellDomain: String = "")
