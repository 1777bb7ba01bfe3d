/*
 * Maps the log list filters All, Success and Fail to integer codes 0 to 2.
 */
package io.belrovel.notpnative

enum class OPLogListType(val type: Int) {
    All(0),
    Success(1),
    Fail(2)
}
