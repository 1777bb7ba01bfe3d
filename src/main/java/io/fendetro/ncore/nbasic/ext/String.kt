/*
 * String extensions that reformat date-time text into display patterns, insert a character at an
 * index, and build a UUID from undashed hex.
 */
package io.fendetro.ncore.nbasic.ext

import java.text.SimpleDateFormat
import java.util.UUID

fun String.toDay(): String =
    SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(this)
        .run { SimpleDateFormat("yyyy\ub144 MM\uc6d4 dd\uc77c").format(this) }

fun String.toTime(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this)
        .run { SimpleDateFormat("HH\uc2dc mm\ubd84 ss\ucd08").format(this) }

fun String.insertChar2(ch: Char, pos: Int): String {
    // pos must lie in 0..length, or substring throws.
    return substring(0, pos)+ch+substring(pos)
}
fun String.insertChar(ch: Char, pos: Int): String {
    val sb = StringBuilder(this)
    sb.insert(pos, ch)
    return sb.toString()
}

// Turns a 32-digit hex string into 8-4-4-4-12 UUID form
fun String.hexString2Uuid(): UUID {
    // Each offset includes the dashes already inserted, e.g. 13 = 8 digits + 1 dash + 4 digits.
    val id = this
        .insertChar2('-', 8)
        .insertChar2('-', 13)
        .insertChar2('-', 18)
        .insertChar2('-', 23)
    // fromString throws IllegalArgumentException if the dashed text is not valid UUID form.
    return UUID.fromString(id)
}
