/*
 * Navigation popUpTo option that sets saveState, so the state of popped destinations is saved.
 */
package org.calteno.yamibo.novel

import androidx.navigation.PopUpToBuilder

internal object AppPopUpToSaveState : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.saveState = true
    }
}
