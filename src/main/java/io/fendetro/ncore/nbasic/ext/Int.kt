/*
 * Int extensions for color ints: hex text, a light-or-dark test, and an Int-to-Boolean check.
 */
package io.fendetro.ncore.nbasic.ext

import android.graphics.Color

/**
 * toHexString drops leading zeros, so a color with zero alpha yields fewer than eight digits.
 */
fun Int.toHex() = "#${Integer.toHexString(this@toHex)}"

fun Int.isColorLight(): Boolean {
    if (this == Color.BLACK) {
        return false
    } else if (this == Color.WHITE || this == Color.TRANSPARENT) {
        return true
    }
    // Perceived darkness from weighted RGB luminance
    val darkness = 1 - (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(
        this
    )) / 255
    // Pure red gives 1 - 76.2/255 ≈ 0.70, which is not below 0.4, so it counts as dark.
    return darkness < 0.4

}

/**
 * Zero and negatives give false.
 */
fun Int.toBoolean() = this >= 1
