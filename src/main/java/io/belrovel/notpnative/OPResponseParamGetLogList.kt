/*
 * Holds a list of OPLogInfo entries; count is a separate field, not derived from the list.
 */
package io.belrovel.notpnative

import java.util.ArrayList

data class OPResponseParamGetLogList(
    var logInfos: ArrayList<OPLogInfo>,
    var count: Int = 0
)
