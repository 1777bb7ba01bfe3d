package dev.turingcomplete.kotlinonetimepassword

import java.security.SecureRandom

/**
 * Generates secrets of a given length using [SecureRandom].
 */
class RandomSecretGenerator {
    /**
     * One instance is reused for every secret this generator creates.
     */
    private val secureRandom = SecureRandom()

    /**
     * Generates a secret of a specified HMAC hash algorithm length.
     *
     * @param hmacAlgorithm HMAC hash algorithm.
     * @return Generated secret.
     */
    fun createRandomSecret(hmacAlgorithm: HmacAlgorithm): ByteArray =
        createRandomSecret(hmacAlgorithm.hashBytes)

    /**
     * Generates a secret of a specified length.
     *
     * @param secretBytes Number of bytes the secret should have.
     * @return Generated secret.
     */
    fun createRandomSecret(secretBytes: Int): ByteArray {
        // Zero gives an empty array. A negative size throws NegativeArraySizeException.
        val secretKey = ByteArray(secretBytes)
        secureRandom.nextBytes(secretKey)
        return secretKey
    }
}
