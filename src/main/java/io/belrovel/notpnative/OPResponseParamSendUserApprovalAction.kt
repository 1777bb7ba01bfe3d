/*
 * Holds a nullable result string that starts empty rather than null.
 */
package io.belrovel.notpnative

data class OPResponseParamSendUserApprovalAction(
    var result: String? = ""
)
