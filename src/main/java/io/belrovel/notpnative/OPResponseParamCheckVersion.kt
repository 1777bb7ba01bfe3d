/*
 * Version-check response fields: update and notice types default to enum codes, and the rest to
 * empty strings.
 */
package io.belrovel.notpnative

data class OPResponseParamCheckVersion(
    var updateType: String = OPUpdateType.Normal.code,
    var noticeType: String = OPNoticeType.No.code,
    var noticeId: String = "",
    var serverVersion: String = "",
    var notice:String = ""
)
