package dev.turingcomplete.kotlinonetimepassword

/**
 * HMAC algorithms for one-time passwords: the JCA Mac name and the hash output length in bytes.
 */
enum class HmacAlgorithm(val macAlgorithmName: String, val hashBytes: Int) {
    SHA1("HmacSHA1", 20),
    SHA256("HmacSHA256", 32),
    SHA512("HmacSHA512", 64)
}
