/*
 * Paged log-list request parameters; strings default empty, numbers zero, and type to
 * OPLogListType.All's integer code.
 */
package io.belrovel.notpnative

internal data class OPRequestParamGetLogList(
    var uaid: String = "",
    var corpDomain: String = "",
    var pageNo: Int = 0,
    var cpp: Int = 0,
    var startDt: String = "",
    var endDt: String = "",
    var type: Int = OPLogListType.All.type
)
