/*
 * Holds a user's name and numeric id as an immutable value.
 */
package io.fendetro.ncore.ncalc

data class User(
    val name: String,
    val id: Int
)
