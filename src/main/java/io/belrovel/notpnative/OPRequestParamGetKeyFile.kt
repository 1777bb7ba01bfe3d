/*
 * Key-file request parameters; callers must pass the first four fields, and only mobileType
 * defaults, to OPMobileType.Ios.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetKeyFile(
    var phoneNumber: String?,
    var userPassword: String?,
    var confirmNum: String?,
    var pushId: String?,
    var mobileType: OPMobileType? = OPMobileType.Ios
)
