/*
 * Holds a list of OPCorpInfo entries; count is a separate field, not derived from the list.
 */
package io.belrovel.notpnative

import java.util.ArrayList

data class OPResponseParamGetCorpList(
    var corpInfos: ArrayList<OPCorpInfo>,
    var count: Int = 0
)
