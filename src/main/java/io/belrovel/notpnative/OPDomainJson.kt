/*
 * Maps each JSON field constant to the literal key string held in domain, which is the text to use
 * when building or reading JSON objects.
 */
package io.belrovel.notpnative

/**
 * Constant names are PascalCase while their keys are mostly camelCase, e.g. CellOtpMobilePort maps
 * to cellOtpMobilePort, so code must use domain rather than name.
 */
enum class OPDomainJson(val domain: String) {
    CorpId("cropId"),
    CorpName("corpName"), CorpDomain("corpDomain"), CellDomain("cellDomain"), CellIp("cellIp"), CellOtpMobilePort("cellOtpMobilePort"),
    /**
     * A key can differ from its constant's name in more than case: PhoneSerial maps to mSerial.
     */
    UserOtp("userOtp"), PhoneSerial("mSerial"), List("list"), Cnt("cnt"), Otp("otp"), PageNo("pageNo"),
    Cpp("cpp"), StartDt("startDt"), EndDt("endDt"), Type("type"), Hash("hash"), ServiceName("serviceName"), Result("result"),
    AuthType("authType"), ClientIp("clientIp"), ServerName("serverName"), ErrorTime("errorTime"), Timeout("timeout"), Main("main"),
    No("no"), CreateDt("createDt"), Uaid("uaid"), MobileNumber("mobileNumber"), SmsPassword("smsPassword"), UserPassword("userPassword"), PkiPublicKey("pkiPublicKey"),
    SiteUniqueKey("siteUniqueKey"), PushId("pushId"), MobileVender("mobileVender"), AppType("appType"), AppVersion("appVersion"),
    KeyContainer("keyContainer"), Enc("enc"), NoticeType("noticeType"), NoticeID("noticeID"), Notice("notice"), CorpCode("corpCode"),
    ServerId("serverId"), SessionId("sessionId"), Sign("sign"), IconUrl("iconUrl"), AccountCnt("accountCnt"),
    EventTime("eventTime"), Domain("domain"), Title("title"), Message("message"), Existence("existence"), ServerVersion("serverVersion"), RotpInfo("rotpInfo"),
    EncryptedPrivateIp("encryptedPrivateIp"), IpToken("ipToken"),
    OptionValue("optionValue")
}
