/*
 * Draws the bottom tab bar from bottomNavTabs, showing only the tabs whose route is a node of the
 * current navigation graph. The bar shows only while BottomNavBarVM.isVisible holds true. The
 * highlighted tab is the current route when that route is a tab; otherwise it is the top-level
 * route passed in by the caller. Tapping a different tab navigates there with back-stack state
 * saved and restored. Tapping the tab whose route is already current asks the view model to go
 * home, but only when click-to-top is enabled in GlobalData.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

/** The top-level pages, in tab order, with their tab labels and icons. */
val bottomNavTabs: List<Triple<String, String, ImageVector>> = listOf(
    Triple("MangaHomePage", "漫画", Icons.Filled.Home),
    Triple("FavoritePage", "收藏", Icons.Filled.Star),
    Triple("BBSPage", "论坛", Icons.Filled.Forum),
    Triple("MinePage", "我的", Icons.Filled.Person),
)

/**
 * The 50 dp tab bar of the top-level pages that the navigation graph holds. Tapping the tab
 * already open sends [BottomNavBarVM.goHomeEvent] when click-to-top is on.
 */
@Composable
fun BottomNavBar(
    navController: NavHostController,
    currentRoute: String?,
    vm: BottomNavBarVM,
    activeTopLevelRoute: String,
) {
    // Collected as Compose state, so a change to the flow shows or hides the whole bar on the next
    // recomposition.
    val isVisible by vm.isVisible.collectAsState()
    if (!isVisible) return
    // A route that is not a tab, including null before any destination exists, falls back to
    // activeTopLevelRoute, so a page opened from a tab keeps that tab lit.
    val selectedRoute = if (bottomNavTabs.any { it.first == currentRoute }) currentRoute else activeTopLevelRoute
    Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 3.dp, shadowElevation = 6.dp) {
        Row(modifier = Modifier.fillMaxWidth().height(50.dp), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The filter keeps tab order; a graph without MangaHomePage yields three tabs that
            // share the width evenly.
            bottomNavTabs.filter { navController.graph.findNode(it.first) != null }.forEach { (route, label, icon) ->
                val color = if (route == selectedRoute) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight().clickable {
                        // This compares against currentRoute rather than selectedRoute, so on a
                        // page below a lit tab, tapping that tab navigates to it instead of
                        // sending the go-home event.
                        if (route == currentRoute) {
                            // The setting is read at tap time, so a change takes effect without
                            // rebuilding the bar.
                            if (GlobalData.isClickToTopEnabled.value) vm.goHome()
                        } else {
                            navController.navigate(route) {
                                // Popping to the start destination with saveState keeps the back
                                // stack from growing with each tab switch; restoreState brings
                                // back the target tab's saved pages, and launchSingleTop avoids
                                // stacking a second copy of it.
                                popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    Icon(icon, contentDescription = label, tint = color, modifier = Modifier.size(22.dp))
                    Text(label, color = color, fontSize = 11.sp)
                }
            }
        }
    }
}
