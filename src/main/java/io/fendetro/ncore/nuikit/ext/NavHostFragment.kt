/*
 * Replaces the given container's content with a new NavHostFragment built from a navigation graph
 * resource and makes it the primary navigation fragment.
 */
package io.fendetro.ncore.nuikit.ext

import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment

fun NavHostFragment.replaceGraphToActivity(navHostId: Int, navGraphResId: Int, fragmentManager: FragmentManager) {
    // Inflate the navigation graph.
    val fragment = NavHostFragment.create(navGraphResId)
    // commit schedules the transaction rather than running it immediately.
    fragmentManager.beginTransaction()
            .replace(navHostId, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commit()
}
