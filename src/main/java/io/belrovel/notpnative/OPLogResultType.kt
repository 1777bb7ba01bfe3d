/*
 * Maps six OTP result states to the integer codes 0 through 5.
 */
package io.belrovel.notpnative

enum class OPLogResultType(val type: Int) {
    AutoLoginWait (0),
    Success (1),
    Fail (2),
    Timeout (3),
    Cancel (4),
    NextRequest (5)
}
