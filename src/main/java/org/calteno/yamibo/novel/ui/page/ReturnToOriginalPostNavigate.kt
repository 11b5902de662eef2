/*
 * Navigation options that pop whatever destination is current at navigation time, so the new page
 * replaces it.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

internal class ReturnToOriginalPostNavigate(
    private val navController: NavController
) : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // If there is no current destination, nothing is popped and the navigation only pushes.
        navController.currentDestination?.let {
            builder.popUpTo(
                it.id,
                PopUpToInclusive
            )
        }
    }
}
