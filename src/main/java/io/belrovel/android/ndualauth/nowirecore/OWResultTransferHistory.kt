/*
 * Holds one transfer-history response with its result flag, code, message and nested list payload,
 * all defaulted.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultTransferHistory (
    val code: String = "",
    val data: OWResultTransferHistoryList = OWResultTransferHistoryList(),
    val msg: String = "",
    val result: Boolean = false
)
