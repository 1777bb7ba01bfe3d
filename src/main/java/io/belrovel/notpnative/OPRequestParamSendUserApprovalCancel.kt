/*
 * Carries four mutable string request parameters, each defaulting to empty, with equality and copy
 * generated from all four.
 */
package io.belrovel.notpnative

data class OPRequestParamSendUserApprovalCancel(
    var corpCode: String = "",
    var serverId: String = "",
    var mSerial: String = "",
    var sessionId: String = ""
)
