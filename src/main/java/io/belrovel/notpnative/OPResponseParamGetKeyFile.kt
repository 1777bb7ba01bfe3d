/*
 * Mutable notice record: the type is required and non-null, while the id and text may be null.
 */
package io.belrovel.notpnative

data class OPResponseParamGetKeyFile(
    var noticeType: String,
    var noticeId: String?,
    var noticeText: String?
)
