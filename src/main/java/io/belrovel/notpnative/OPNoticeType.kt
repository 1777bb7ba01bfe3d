/*
 * Maps the notice modes No, Alway and Once to string codes "0" to "2".
 */
package io.belrovel.notpnative

enum class OPNoticeType(val code: String) {
    No ("0"),
    Alway ("1"),
    Once ("2")
}
