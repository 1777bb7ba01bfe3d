/*
 * Gives the five rotp info fields consecutive position indexes from 0x00 to 0x04.
 */
package io.belrovel.notpnative

enum class OPRotpInfoIndex(val index: Int) {
    ServerType(0x00),
    ServerId(0x01),
    SessionId(0x02),
    UserIp(0x03),
    SessionTerm(0x04),
}
