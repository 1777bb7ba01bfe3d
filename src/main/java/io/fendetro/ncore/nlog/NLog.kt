/*
 * Console logging helpers that print one line per call as [prefix][thread name][level] - optional
 * [tag] then the message, using println rather than the Android log API. Overloads that take an
 * Activity send the message to the screen through the toast and showError extensions.
 */
package io.fendetro.ncore.nlog

import android.app.Activity

import io.fendetro.ncore.nuikit.ext.showError
import io.fendetro.ncore.nuikit.ext.toast

private val LOG_PREFIX = "hjjo"

fun log(msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][log] - $msg")
}

fun log(tag: String, msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][log] - [$tag] $msg")

}

fun logi(msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][inf] - $msg")
}

fun logi(tag: String, msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][inf] - [$tag] $msg")
}

fun logw(msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][wan] - $msg")
}

fun logw(tag: String, msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][wan] - [$tag] $msg")
}

/**
 * Prints through logi and, only when an activity is passed, also shows the message as a toast. A
 * call with just a message resolves to the one-argument logw above.
 */
fun logw(msg: String, activity: Activity? = null) {
    logi(msg)
    activity?.let {
        it.toast("$msg")
    }
}

fun loge(msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - $msg")
}

fun loge(tag: String, msg: String) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [$tag] $msg")
}

/**
 * Shows the error on screen or prints it, not both. The elvis branch runs when the let yields
 * null, which covers a null activity.
 */
fun loge(msg: String, activity: Activity? = null) {
    activity?.let {
        it.showError("", msg)
    } ?: loge(msg)
}

fun loge(tag: String, msg: String, activity: Activity? = null) {
    activity?.let {
        it.showError(tag, msg)
    } ?: loge(tag, msg)
}

fun loge(e: Exception) {
    // Uses the exception's simple class name as the tag, e.g. [IOException] followed by its
    // message.
    println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [${e::class.java.simpleName}] ${e.message}")
}

fun loge(tag: String, e: Exception) {
    println("[$LOG_PREFIX][${Thread.currentThread().name}][err] - [$tag] ${e.message}")
}

fun loge(e: Exception, activity: Activity? = null) {
    activity?.let {
        it.showError("", e.message)
    } ?: loge(e)
}

fun loge(tag: String, e: Exception, activity: Activity? = null) {
    activity?.let {
        it.showError(tag, e)
    } ?: loge(tag, e)
}
