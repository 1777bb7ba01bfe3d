/*
 * Mutable record of one corporation's name, domains, icon URL and account count, with empty or
 * zero defaults.
 */
package io.belrovel.notpnative

data class OPCorpInfo(
        var corpName: String = "",
        var corpDomain: String = "",
        var cellDomain: String = "",
        var iconUrl: String = "",
        var accountCnt: Int = 0
)
