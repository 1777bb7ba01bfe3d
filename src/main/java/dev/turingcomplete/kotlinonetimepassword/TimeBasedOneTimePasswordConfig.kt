package dev.turingcomplete.kotlinonetimepassword

import java.util.concurrent.TimeUnit

/**
 * Configuration for [TimeBasedOneTimePasswordGenerator].
 *
 * @param timeStep Time period for which a one-time password is valid.
 * @param timeStepUnit Time unit of [timeStep].
 * @param codeDigits Number of password digits.
 * @param hmacAlgorithm The [HmacAlgorithm] used for generating the password.
 */
open class TimeBasedOneTimePasswordConfig(
    val timeStep: Long,
    val timeStepUnit: TimeUnit,
    codeDigits: Int,
    hmacAlgorithm: HmacAlgorithm
) : HmacOneTimePasswordConfig(codeDigits, hmacAlgorithm)
