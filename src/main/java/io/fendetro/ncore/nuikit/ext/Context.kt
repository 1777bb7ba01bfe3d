/*
 * Context extensions that find the Activity behind a context and start an activity chosen by its
 * reified class.
 */
package io.fendetro.ncore.nuikit.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent

fun Context.toActivity(): Activity? {
    var context = this
    // Unwraps baseContext layers until an Activity is found; reaching a context that is not a
    // wrapper returns null.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    return null
}

inline fun <reified T : Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}
