/*
 * Names the HMAC hash algorithms; toLowerCase gives, e.g., "sha256".
 */
package io.belrovel.android.ndualauth.nowirecore

enum class OWHmacAlgo(val algo: String) {

    SHA1    ("SHA1"),
    SHA256  ("SHA256"),
    SHA512  ("SHA512");

    fun toLowerCase(): String {
        return algo.lowercase()
    }
}
