package dev.turingcomplete.kotlinonetimepassword

import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.pow

/**
 * Generates one-time passwords using a counter and secret key.
 * The one-time password generation and its expected length is specified in
 * RFC 4226.
 *
 * @param secret The secret key used for password generation.
 * Should be CSPRNG generated and of the same length as the HMAC hash output.
 */
open class HmacOneTimePasswordGenerator(private val secret: ByteArray, val config: HmacOneTimePasswordConfig) {

    /**
     * Generates an HMAC password from a counter.
     *
     * @param counter The counter used to generate the password.
     */
    fun generate(counter: Long): String {
        // Returns an empty string when codeDigits is zero or negative.
        var passwordString = ""
        val codeDigits = config.codeDigits
        if (codeDigits > 0) {
            val msg = ByteBuffer.allocate(8)
            // Written big-endian into 8 bytes, the byte order RFC 4226 uses for the counter.
            msg.putLong(0, counter)

            val mac = Mac.getInstance(config.hmacAlgorithm.macAlgorithmName)
            mac.init(SecretKeySpec(secret, "RAW"))
            val hashBytes = mac.doFinal(msg.array())

            // Dynamic truncation.
            val offset = (hashBytes.last().toInt() and 0xF).toByte()

            val dynamicTruncationWrapper = ByteBuffer.allocate(4)
            for (i in 0..3) {
                // The offset is 0..15, so indexes reach at most 18 and stay inside any hash of 19
                // or more bytes.
                dynamicTruncationWrapper.put(i, hashBytes[offset + i])
            }
            // Disabling the most significant bit.
            dynamicTruncationWrapper.put(0, (dynamicTruncationWrapper.get(0).toInt() and 0x7f).toByte())
            // The absolute puts leave the position at 0, so this reads all four bytes big-endian.
            // The cleared top bit keeps the value non-negative.
            val binaryCode = dynamicTruncationWrapper.getInt()

            // Exact for codeDigits up to 9. For example, 1234567 with 6 digits gives 234567.
            val passwordNumber = binaryCode % 10.0.pow(codeDigits).toInt()
            passwordString = passwordNumber.toString()
            // This is one less than the zeros needed, because 0..preferredLength runs once more.
            // For example, 6 digits and "4567" give 1, so two zeros produce "004567".
            val preferredLength = codeDigits - passwordString.length - 1
            if (preferredLength >= 0) {
                // Append zero digits at the start of the password until the preferred length is reached.
                for (i in 0..preferredLength) {
                    passwordString = "0$passwordString"
                }
            }
        }
        return passwordString
    }

    /**
     * Checks if an HMAC password is valid for a specified counter.
     *
     * @param code The code to be checked.
     * @param counter The counter.
     * @return If the given password is valid.
     */
    fun isValid(code: String, counter: Long) = (code == this.generate(counter))
}
