/*
 * Holds a single key container string that stays empty until assigned.
 */
package io.belrovel.notpnative

data class OPResponseParamSignUp(
    var keyContainer: String = ""
)
