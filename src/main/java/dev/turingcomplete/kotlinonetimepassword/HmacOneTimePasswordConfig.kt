package dev.turingcomplete.kotlinonetimepassword

/**
 * Configuration for [HmacOneTimePasswordGenerator].
 *
 * @param codeDigits Number of password digits.
 * @param hmacAlgorithm The [HmacAlgorithm] used for generating the password.
 */
open class HmacOneTimePasswordConfig(
    var codeDigits: Int,
    var hmacAlgorithm: HmacAlgorithm
)
