/*
 * Groups the parameters of an approval action as mutable fields; every string defaults to empty
 * and type to zero, and equality compares all seven fields.
 */
package io.belrovel.notpnative

data class OPRequestParamSendUserApprovalAction(
    var corpCode: String = "",
    var serverId: String = "",
    var mSerial: String = "",
    var sessionId: String = "",
    var otp: String = "",
    var sign: String = "",
    var type: Int = 0,
)
