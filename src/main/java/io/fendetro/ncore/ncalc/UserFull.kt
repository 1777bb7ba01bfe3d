/*
 * Groups a user's profile fields; only age can be reassigned after construction.
 */
package io.fendetro.ncore.ncalc

data class UserFull(val balance: String, val picture: String, var age: Int, val name: String, val gender: String, val company: String, val email: String)
