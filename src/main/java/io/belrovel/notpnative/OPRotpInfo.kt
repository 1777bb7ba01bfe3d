/*
 * Holds parsed rotp info fields; otpTime starts at -1, serverType at OPServerType.Mobile, and the
 * rest empty or zero.
 */
package io.belrovel.notpnative

data class OPRotpInfo(
    var otpTime: Int = -1,
    var serverType: Int = OPServerType.Mobile.type,
    var serverId: String = "",
    var sessionId: String = "",
    var userIp: String = "",
    var sessionTerm: Int = 0,
)
