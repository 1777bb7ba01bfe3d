package io.belrovel.notpnative

/**
 * Which server a push message or ROTP info came from, as its Int type.
 */
enum class OPServerType(val type: Int) {
    Mobile (0)
}
