/*
 * Pairs each push title kind with its fixed event string, kept in localized.
 */
package io.belrovel.notpnative

enum class OPPushTitleType(val localized: String) {
    SnsRotpAutoEvent("SNSROTPAUTOEvent"),
    RotpAutoEvent("ROTPAUTOEvent"),
    RotpEvent("ROTPEvent")
}
