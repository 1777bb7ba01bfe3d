package io.belrovel.notpnative

/**
 * How a new version must be taken; codes are Strings like OPNoticeType's.
 */
enum class OPUpdateType(val code: String) {
    Normal ("0")
}
