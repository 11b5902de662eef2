/*
 * Navigation options block that pops the back stack up to previousRoute before the new destination
 * is pushed.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

internal class FallbackNavigateRoute(
    private val previousRoute: String,
    private val navController: NavController
) : Function1<NavOptionsBuilder, Unit> {
    override fun invoke(builder: NavOptionsBuilder) {
        // Setting inclusive removes the previousRoute entry as well.
        builder.popUpTo(previousRoute) {
            inclusive = true
        }
    }
}
