/*
 * Gives each auto-event field a fixed position index, numbered without gaps from 0x00 to 0x0b.
 */
package io.belrovel.notpnative

enum class OPRotpAutoEventIndex(val index: Int) {
    ServerType(0x00),
    OtpActionType(0x01),
    UserName(0x02),
    ServiceName(0x03),
    ServiceType(0x04),
    Date(0x05),
    Time(0x06),
    CorpCode(0x07),
    RetryCount(0x08),
    CorpDomainName(0x09),
    CorpDomain(0x0a),
    CellDomain(0x0b),
}
