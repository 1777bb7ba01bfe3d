/*
 * Open calculator whose four operations first cast both T arguments to Int.
 */
package io.fendetro.ncore.ncalc

open class hjCore<T>(val name: String, vararg strings : String) {
    open fun multiple(l: T, r: T): Int = (l as Int) * (r as Int)
    open fun plus(l: T, r: T): Int = (l as Int) + (r as Int)
    open fun minus(l: T, r: T): Int = (l as Int) - (r as Int)
    /**
     * Truncates toward zero and throws ArithmeticException when r is zero.
     */
    open fun devide(l: T, r: T): Int = (l as Int) / (r as Int)

    // 추가 생성자
    @JvmOverloads
    constructor(name: String) : this(name, "")
}
