/*
 * Maps the Android and Ios platform values to integer codes 0 and 1.
 */
package io.belrovel.notpnative

enum class OPMobileType(val type: Int) {
    Android (0),
    Ios (1)
}
