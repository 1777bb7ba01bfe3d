/*
 * Carries uaid and pushId as mutable request strings, both defaulting to empty, with equality and
 * copy generated from the two.
 */
package io.belrovel.notpnative

data class OPRequestParamSetPushId(
    var uaid: String = "",
    var pushId: String = ""
)
