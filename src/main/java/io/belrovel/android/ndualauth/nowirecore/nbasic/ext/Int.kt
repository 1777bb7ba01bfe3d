/*
 * Int helpers for hex text, color lightness, and truthiness where any value of 1 or more is true.
 */
package io.belrovel.android.ndualauth.nowirecore.nbasic.ext

import android.graphics.Color

fun Int.toHex()="#"+Integer.toHexString(this)

fun Int.isColorLight():Boolean{
    if(this==Color.BLACK)return false
    if( this==Color.WHITE || this==Color.TRANSPARENT) return true
    // Weighted luma over 255 (alpha ignored): pure red gives darkness ≈0.70, so dark.
    var darkness:Double=1-(0.299* Color.red(this)+0.587*Color.green(this)+0.114*Color.blue(this))/255
    if(darkness<0.4){
        return true
    }
    return false
}

fun Int.toBoolean() = (this >= 1)
