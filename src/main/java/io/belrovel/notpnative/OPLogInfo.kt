/*
 * Holds one log entry: a result and auth type, both nullable, plus service, client, corporation
 * and server details with timing values.
 */
package io.belrovel.notpnative

data class OPLogInfo(
    var result: OPLogResultType?,
    var authType: OPLogAuthType?,
    var serviceName: String = "",
    var clientIp: String = "",
    var corpId: String = "",
    var serverName: String = "",
    var errorTime: String = "",
    var timeout: Int = 0,
    var corpName: String = "",
    var eventTime: Double = 0.0,
    var domain: String = ""
)
