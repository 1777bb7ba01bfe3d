/*
 * Pairs a count with a list of entries; cnt is stored separately and is never derived from the
 * list's size.
 */
package io.belrovel.android.ndualauth.nowirecore

import java.util.ArrayList

data class OWResultTransferHistoryList (
    val cnt: Int = 0,
    val list: List<OWResultTransferHistoryData> = ArrayList<OWResultTransferHistoryData>()
)
