/*
 * Boolean helpers: then returns the value or null; toInt maps true to 1.
 */
package io.belrovel.android.ndualauth.nowirecore.nbasic.ext

fun <T> Boolean.then(param: T): T? = if (this) param else null

fun Boolean.toInt():Int=if(this) 1 else 0
