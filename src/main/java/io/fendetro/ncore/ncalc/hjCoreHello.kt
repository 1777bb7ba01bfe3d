/*
 * Standalone entry point that only prints one greeting line.
 */
package io.fendetro.ncore.ncalc

import kotlin.jvm.JvmStatic

object hjCoreHello {

  @JvmStatic
  fun main(args: Array<String>) {
    println("Hello, World! - hjCalcHello")
  }
}
