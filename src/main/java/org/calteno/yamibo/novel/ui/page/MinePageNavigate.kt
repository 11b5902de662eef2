/*
 * Configures a navigation call to pop back to the graph's start destination while saving the
 * popped screens' state. It also avoids stacking a duplicate copy of the target on top, and
 * restores previously saved state.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder

private class MinePageNavigate(
    private val navController: NavController
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        navOptions.launchSingleTop = true
        navOptions.restoreState = true
    }
}
