/*
 * Adds a page-change listener to a ViewPager that forwards only selected positions to the lambda
 * and ignores scroll events.
 */
package io.fendetro.ncore.nuikit.ext

import androidx.viewpager.widget.ViewPager

fun ViewPager.onPageSelected(selection: (position: Int) -> Unit) {
    // Each call adds another listener, and earlier ones stay registered.
    this.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            selection(position)
        }
    })
}
