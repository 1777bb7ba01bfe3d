/*
 * Mutable request parameters for adding a new user; the two enum fields default to their iOS
 * values.
 */
package io.belrovel.notpnative

data class OPRequestParamAddNewUser(
    var confirmNum: String = "",
    var corpDomain: String = "",
    var pushId: String = "",
    var mobileType: OPMobileType = OPMobileType.Ios,
    var appType: OPAppType = OPAppType.IosAutoPasswordB2C
)
