/*
 * Picks which back-stack entry is popped when the native manga page opens.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

internal fun fallbackNavigateOptions(
    previousRoute: String?,
    navController: NavController
): NavOptionsBuilder.() -> Unit = {
    if (previousRoute?.startsWith("MangaWebPage") == true) {
        // Removes the previous MangaWebPage entry and everything above it.
        popUpTo(previousRoute, popUpToPreviousRouteInclusive)
    } else {
        // Otherwise the current destination is popped inclusively; with no current destination,
        // nothing is popped.
        navController.currentDestination?.let { destination ->
            popUpTo(destination.id, popUpToCurrentDestinationInclusive)
        }
    }
}
