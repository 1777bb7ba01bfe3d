/*
 * Top-level logging helpers that write one line to standard output through println rather than
 * Android's log API. Each line starts with a fixed prefix, the calling thread's name and a
 * three-letter level marker (log, inf, wan or err), followed by an optional tag and the message.
 * The exception overloads print the exception's message in place of a text message.
 */
package io.belrovel.android.ndualauth.nowirecore.nlog

import android.app.Activity

private const val LOG_PREFIX = "hjjo"

fun log(msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][log] - $msg")
fun log(tag: String, msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][log] - $tag $msg")
fun logi(msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][inf] - $msg")
fun logi(tag: String, msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][inf] - $tag $msg")
fun logw(msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][wan] - $msg")
fun logw(tag: String, msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][wan] - $tag $msg")
/**
 * A call with only a message resolves to the one-parameter logw, because Kotlin prefers the
 * candidate that needs no default arguments, so this body does not call itself.
 */
fun logw(msg: String, activity: Activity? = null) = logw(msg)
fun loge(msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - $msg")
fun loge(tag: String, msg: String) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - $tag $msg")
fun loge(msg: String, activity: Activity? = null) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - $msg")
fun loge(tag: String, msg: String, activity: Activity? = null) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - $tag $msg")
/**
 * The exception's simple class name goes in brackets; a null message prints as "null" through the
 * string template.
 */
fun loge(e: Exception) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [${e.javaClass.simpleName}] ${e.message}")
/**
 * Here the tag takes the bracketed slot and the exception's class name is not printed.
 */
fun loge(tag: String, e: Exception) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [$tag] ${e.message}")
fun loge(e: Exception, activity: Activity? = null) = loge(e)
fun loge(tag: String, e: Exception, activity: Activity? = null) = println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [$tag] ${e.message}")
