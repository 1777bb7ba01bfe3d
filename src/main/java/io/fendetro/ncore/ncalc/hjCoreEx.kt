/*
 * Extends hjCore so multiplication adds 2 (4 and 2 give 10), and adds a vararg sum.
 */
package io.fendetro.ncore.ncalc

class hjCoreEx<T>(name: String) : hjCore<T>(name, "") {

    override fun multiple(l: T, r: T): Int {

        return (l as Int) * (r as Int) + 2;
    }

    fun sum(vararg numbers: Int): Int {
        return numbers.sum()
    }
}
