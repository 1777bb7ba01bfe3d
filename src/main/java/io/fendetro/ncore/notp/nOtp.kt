/*
 * Declares the nOtp singleton object, which has no members.
 */
package io.fendetro.ncore.notp

object nOtp {
}
