/*
 * Click handler that pops the navigation back stack once, guarded by a shared exit flag.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class BackNavigationAction(
    private val navController: NavController,
    private val isExiting: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The flag is set and never reset here, so later calls do nothing.
        if (!isExiting.value) {
            isExiting.value = true
            navController.popBackStack()
        }
    }
}
