/*
 * Wraps a time-based one-time-password generator from the kotlinonetimepassword library. By
 * default it uses 6 digits, HMAC-SHA1 and a 30-second step. The generator is built lazily from the
 * constructor settings on the first generate or valid call, and both methods use it against a
 * given moment, defaulting to now. The companion object creates random secrets through one shared
 * generator, with no instance needed.
 */
package io.belrovel.android.ndualauth.nowirecore.notp

import dev.turingcomplete.kotlinonetimepassword.HmacAlgorithm
import dev.turingcomplete.kotlinonetimepassword.RandomSecretGenerator
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordConfig
import dev.turingcomplete.kotlinonetimepassword.TimeBasedOneTimePasswordGenerator

import java.util.Date
import java.util.concurrent.TimeUnit

class hjOtp(
    val secret: ByteArray,
    codeDigits: Int = 6,
    algo: HmacAlgorithm = HmacAlgorithm.SHA1,
    timeStep: Long = 30,
    timeStepUnit: TimeUnit = TimeUnit.SECONDS
) {
    /**
     * The config is fixed at first access, so settings and secret are read once and then used for
     * every later call.
     */
    val mOtpGen: TimeBasedOneTimePasswordGenerator by lazy {
        val config = TimeBasedOneTimePasswordConfig(
            timeStep = timeStep,
            timeStepUnit = timeStepUnit,
            codeDigits = codeDigits,
            hmacAlgorithm = algo
        )
        TimeBasedOneTimePasswordGenerator(
            secret = this.secret,
            config = config
        )
    }
    val mKeyGen: RandomSecretGenerator by lazy {
        RandomSecretGenerator()
    }

    /**
     * With the default 30-second step, any two timestamps in the same window, such as 10:00:05 and
     * 10:00:29, give the same code.
     */
    fun generate(timestamp: Date = Date(System.currentTimeMillis())): String {
        return mOtpGen.generate(timestamp)
    }

    /**
     * The result depends on the timestamp passed, so a caller checking an older code must pass the
     * time it was made.
     */
    fun valid(code: String, timestamp: Date = Date(System.currentTimeMillis())): Boolean {
        return mOtpGen.isValid(code, timestamp)
    }

    companion object {
        private val keygen: RandomSecretGenerator by lazy {
            RandomSecretGenerator()
        }

        /**
         * The library picks the secret length from the chosen HMAC algorithm.
         */
        fun generateKey(algo: HmacAlgorithm = HmacAlgorithm.SHA1): ByteArray {
            return keygen.createRandomSecret(algo)
        }

        /**
         * Takes an explicit byte count instead of deriving the length from an algorithm.
         */
        fun generateKey(secretBytes: Int): ByteArray {
            return keygen.createRandomSecret(secretBytes)
        }
    }
}
