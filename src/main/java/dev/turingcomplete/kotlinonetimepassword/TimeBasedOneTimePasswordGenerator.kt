package dev.turingcomplete.kotlinonetimepassword

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Generates one-time passwords using a secret key and the current time.
 * The one-time password generation and its expected length is specified in
 * RFC 6238.
 *
 * @param secret The secret key used for password generation.
 * Should be generated using a CSPRNG and of the same length as the HMAC hash output.
 * @param config Configuration parameters.
 */
open class TimeBasedOneTimePasswordGenerator(secret: ByteArray, var config: TimeBasedOneTimePasswordConfig) {
    /**
     * Digits and algorithm are read from the config object passed at construction.
     */
    private val hmacOneTimePasswordGenerator = HmacOneTimePasswordGenerator(secret, config)

    /**
     * Generates a password.
     *
     * @param timestamp The timestamp.
     * Defaults to [System.currentTimeMillis].
     */
    fun generate(timestamp: Date = Date(System.currentTimeMillis())): String {
        // A zero time step gives a constant counter of 0 and avoids dividing by zero.
        val counter = if (config.timeStep != 0L) {
            val timeStepMillis = TimeUnit.MILLISECONDS.convert(config.timeStep, config.timeStepUnit)
            // For example, 30 seconds is 30000 ms, and a timestamp of 90000 ms gives counter 3. A
            // step under one millisecond converts to 0, and the division throws
            // ArithmeticException.
            timestamp.time / timeStepMillis
        } else {
            0L
        }
        return hmacOneTimePasswordGenerator.generate(counter)
    }

    /**
     * Checks if an OTP is valid for a specified time.
     *
     * @param code The code to be checked.
     * @param timestamp The timestamp.
     * Defaults to [System.currentTimeMillis].
     * @return If the given password is valid.
     */
    fun isValid(code: String, timestamp: Date = Date(System.currentTimeMillis())) =
        (code == this.generate(timestamp))
}
