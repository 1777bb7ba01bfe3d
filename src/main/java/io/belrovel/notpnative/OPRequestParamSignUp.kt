/*
 * Carries sign-up request fields as mutable, defaulted properties, so a no-argument constructor
 * works.
 */
package io.belrovel.notpnative

data class OPRequestParamSignUp(
    var corpDomain:String = "",
    var pushId:String = "",
    var mobileVender:Int = OPMobileType.Ios.type,
    var appType:String = OPAppType.IosAutoPasswordB2C.code,
    var uaid:String = "",
    var pkiPublicKey:String = "",
    var siteUniqueKey:String = "",
    var mobileNumber:String = "010",
    var smsPassword:String = "1111",
    var userPassword:String = "1111"
)
