/*
 * Mutable request parameters for adding a site, with every string defaulting to empty.
 */
package io.belrovel.notpnative

data class OPRequestParamAddSite(
    var siteUniqueKey: String = "",
    var corpDomain: String = "",
    var mSerial: String = "",
    var userOtp: String = ""
)
