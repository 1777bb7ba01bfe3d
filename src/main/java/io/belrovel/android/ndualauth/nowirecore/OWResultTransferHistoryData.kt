/*
 * Holds one transfer-history entry; every field defaults to zero or an empty string.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultTransferHistoryData (
    val amount: Int = 0,
    val createDt: Int = 0,
    val money: Int = 0,
    val userName: String = ""
)
