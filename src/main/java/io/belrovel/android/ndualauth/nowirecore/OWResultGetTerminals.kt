/*
 * Result holding a mutable list of terminal entries, success defaulting true.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultGetTerminals(
    var list : MutableList<OWResultTerminalsData> = ArrayList(),
    var result:  Boolean = true
)
