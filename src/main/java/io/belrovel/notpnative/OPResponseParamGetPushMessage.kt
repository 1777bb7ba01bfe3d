/*
 * Push payload whose title defaults to the localized OPPushTitleType.RotpAutoEvent text and whose
 * encData defaults to a new OPPushMessage for each instance.
 */
package io.belrovel.notpnative

data class OPResponseParamGetPushMessage(
    var enc: String = "",
    var title: String = OPPushTitleType.RotpAutoEvent.localized,
    var message: String = "",
    var encData: OPPushMessage = OPPushMessage()
)
