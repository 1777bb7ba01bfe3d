/*
 * Two inflate extensions on ViewGroup that inflate a layout with the group's own context.
 */
package io.fendetro.ncore.nuikit.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * This overload never attaches; root only supplies layout params, and the unchecked cast to T
 * fails at the caller's use site if the type is wrong.
 */
fun <T> ViewGroup.inflate(res: Int, root: ViewGroup? = this): T =
        LayoutInflater.from(context).inflate(res, root, false) as T
