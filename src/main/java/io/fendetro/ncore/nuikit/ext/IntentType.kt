/*
 * Intent kinds, each paired with a distinct integer code from 1000 to 1005.
 */
package io.fendetro.ncore.nuikit.ext

enum class IntentType(val code: Int) {
    Dial(1000),
    Email(1001),
    Map(1002),
    Contact(1003),
    Capture(1004),
    Browser(1005),
    ;
}
