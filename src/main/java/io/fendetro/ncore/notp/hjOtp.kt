/*
 * Wraps a time-based one-time password generator around one secret. The generator is built lazily
 * from the constructor's digit count, HMAC algorithm and time step on the first generate or valid
 * call. The companion object creates random secrets to pass to the constructor.
 */
package io.fendetro.ncore.notp

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.RandomSecretGenerator
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator

import java.util.Date
import java.util.concurrent.TimeUnit

class hjOtp(val secret: ByteArray, // The secret key.
            codeDigits: Int = 6, // The number of digits the resulting Otp code will have.
            algo: HmacAlgorithm = HmacAlgorithm.SHA1, // The HMAC algorithm to use.
            timeStep: Long = 30, // The period in which an OTP will be valid.
            timeStepUnit: TimeUnit = TimeUnit.SECONDS // The time interval of [timeStep].
) {
    val mOtpGen: TimeBasedOneTimePasswordGenerator by lazy {
        val config = TimeBasedOneTimePasswordConfig(
                timeStep,
                timeStepUnit,
                codeDigits,
                algo)

        TimeBasedOneTimePasswordGenerator(secret, config)
    }

    val mKeyGen: RandomSecretGenerator by lazy {
        RandomSecretGenerator()
    }

    /**
     * Timestamps inside the same time step give the same code. With the default 30 seconds,
     * instants 5 s and 29 s past a step boundary match, but one 31 s past does not.
     */
    fun generate(timestamp: Date = Date(System.currentTimeMillis())): String {
        return mOtpGen.generate(timestamp)
    }

    fun valid(code: String, timestamp: Date = Date(System.currentTimeMillis())): Boolean {
        return mOtpGen.isValid(code, timestamp)
    }

    companion object {
        private val keygen: RandomSecretGenerator by lazy {
            RandomSecretGenerator()
        }

        fun generateKey(algo: HmacAlgorithm = HmacAlgorithm.SHA1): ByteArray {
            return keygen.createRandomSecret(algo)
        }

        /**
         * Returns a secret of exactly secretBytes random bytes, whereas the other overload sizes
         * the secret from the HMAC algorithm.
         */
        fun generateKey(secretBytes: Int): ByteArray {
            return keygen.createRandomSecret(secretBytes)
        }
    }
}
