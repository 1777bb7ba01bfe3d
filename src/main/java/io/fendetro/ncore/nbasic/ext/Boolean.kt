/*
 * Boolean extensions that map true or false to a nullable value or to 1 or 0.
 */
package io.fendetro.ncore.nbasic.ext

fun <T> Boolean.then(param: T): T? = if (this) param else null

fun Boolean.toInt(): Int = if (this) 1 else 0
