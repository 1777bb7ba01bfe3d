/*
 * Demo entry point that prints the results of 4 and 2 through three calculators in turn: the
 * hjCoreSingleton object, a plain hjCore<Int>, and the hjCoreEx subclass. Each section is
 * introduced by a printed banner, and the last one also sums a vararg list. The platform parameter
 * only changes the first banner.
 */
package io.fendetro.ncore.ncalc

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object hjCoreMain {
  enum class PlatformType(val type: String) {
    Desktop("Desktop"),
    Mobile("Mobile")
  }

  // JvmOverloads adds main(String[]), so the JVM can start it.
  @JvmStatic
  @JvmOverloads
  fun main(args: Array<String>, platform: PlatformType = PlatformType.Mobile) {
    println("===========================================")
    println("- platform: $platform, args: $args")
    println("- hjCoreMain - called hjCoreSingleton by test platform")
    println("===========================================")

    // These feed only the hjCore and hjCoreEx sections; the singleton section passes literals.
    val line1 = 4
    val line2 = 2

    println("4 + 2  = ${hjCoreSingleton.plus(4, 2)}")
    println("4 - 2  = ${hjCoreSingleton.minus(4, 2)}")
    println("4 * 2  = ${hjCoreSingleton.multiple(4, 2)}")
    println("4 / 2  = ${hjCoreSingleton.devide(4, 2)}")

    println("-------------------------------------------")
    println("- hjCoreMain - called hjCore by test")
    println("-------------------------------------------")

    run {
      // The Int type argument lets the casts inside hjCore succeed.
      val api = hjCore<Int>("sampleuser", "1", "2")
      println("4 + 2  = ${api.plus(line1, line2)}")
      println("4 - 2  = ${api.minus(line1, line2)}")
      println("4 * 2  = ${api.multiple(line1, line2)}")
      println("4 / 2  = ${api.devide(line1, line2)}")
    }

    println("-------------------------------------------")
    println("- hjCoreMain - called hjCoreEx by test")
    println("-------------------------------------------")

    run {
      val apiEx = hjCoreEx<Int>("sampleuser")
      println("4 + 2  = ${apiEx.plus(line1, line2)}")
      println("4 - 2  = ${apiEx.minus(line1, line2)}")
      // hjCoreEx overrides multiple, so this prints 10 even though the label reads 4 * 2.
      println("4 * 2  = ${apiEx.multiple(line1, line2)}")
      println("4 / 2  = ${apiEx.devide(line1, line2)}")
      // 1+2+3+4+5+6 prints 21.
      println("sum(1,2,3,4,5,6)    = ${apiEx.sum(1,2,3,4,5,6)}")
    }
  }
}
