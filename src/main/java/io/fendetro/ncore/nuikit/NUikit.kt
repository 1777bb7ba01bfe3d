/*
 * Small top-level helpers that inflate a layout with the parent's context, run a callback only on
 * non-null input, and turn a Boolean into a value or null.
 */
package io.fendetro.ncore.nuikit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun inflateView(layoutResId: Int, parent: ViewGroup, attachToRoot: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layoutResId,parent,attachToRoot)

fun <T, R> whenNotNull(input: T?, callback: (T) -> R): R? {
    return input?.let(callback)
}


/**
 * For example, true then 5 gives 5, and false then 5 gives null.
 */
infix fun <T> Boolean.then(param: T): T? = if (this) param else null
