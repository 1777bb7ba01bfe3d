/*
 * Names two AES key kinds, tagging PushId with 0 and Uaid with 1.
 */
package io.belrovel.notpnative

enum class OPAesKeyType(val type: Int) {
    PushId(0x00),
    Uaid(0x01)

}
