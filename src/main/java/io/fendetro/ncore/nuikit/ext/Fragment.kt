/*
 * Installs a toolbar as the hosting activity's action bar and sets its title and up arrow.
 */
package io.fendetro.ncore.nuikit.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

fun Fragment.initToolbar(toolbar: Toolbar, titleResId: Int, backEnabled: Boolean) {
    (activity as AppCompatActivity).apply {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(titleResId)
        supportActionBar?.setDisplayHomeAsUpEnabled(backEnabled)
    }
}
