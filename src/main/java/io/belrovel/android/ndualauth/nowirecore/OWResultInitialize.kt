/*
 * Initialization result with a public key string and existkey flag defaulting false.
 */
package io.belrovel.android.ndualauth.nowirecore

data class OWResultInitialize(
    var publicKey:String = "",
    var existkey : Boolean=false
)
