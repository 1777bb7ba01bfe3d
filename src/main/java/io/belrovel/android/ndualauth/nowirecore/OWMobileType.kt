/*
 * Maps each platform constant to a fixed integer code, Android 0, Ios 1.
 */
package io.belrovel.android.ndualauth.nowirecore

enum class OWMobileType(val type:Int) {
    Android(0),
    Ios(1)
}
