/*
 * Disposable-effect result that shows the bottom navigation bar again when the effect is disposed.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.DisposableEffectResult
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

private class BottomNavRestoreEffect(
    private val bottomNavBarVM: BottomNavBarVM
) : DisposableEffectResult {
    override fun dispose() {
        bottomNavBarVM.setBottomNavBarVisibility(true)
    }
}
