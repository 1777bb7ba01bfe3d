/*
 * Stateless integer arithmetic; only plus is compiled as a static JVM method.
 */
package io.fendetro.ncore.ncalc

import kotlin.jvm.JvmStatic

object hjCoreSingleton {

    @JvmStatic
    fun plus(l: Int, r: Int) = l+r

    fun minus(l: Int, r: Int) = l-r

    fun multiple(l: Int, r: Int) = l*r

    fun devide(l: Int, r: Int) = l/r

}
