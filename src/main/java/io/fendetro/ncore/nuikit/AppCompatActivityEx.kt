/*
 * Base activity with two public flags, both off by default. One makes Back call
 * exitProgramSafe(true), and the other makes the activity call hideSystemUi each time its window
 * gains focus.
 */
package io.fendetro.ncore.nuikit

import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import io.fendetro.ncore.nuikit.ext.exitProgramSafe
import io.fendetro.ncore.nuikit.ext.hideSystemUi

open class AppCompatActivityEx : AppCompatActivity() {
    var mEnableExitPopup = false
    var mEnableFullScreen = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back, so the default handling does not also run.
        return if (mEnableExitPopup && keyCode == KeyEvent.KEYCODE_BACK) {
            exitProgramSafe(true)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(mEnableFullScreen && hasFocus) hideSystemUi()
    }
}
