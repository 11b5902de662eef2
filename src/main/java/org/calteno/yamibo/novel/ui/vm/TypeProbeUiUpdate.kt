/*
 * Lets callers trigger the view model's UI list rebuild by invoking this object.
 */
package org.calteno.yamibo.novel.ui.vm

internal class TypeProbeUiUpdate(private val vm: FavoriteVM) {
    suspend operator fun invoke() {
        vm.updateUiList()
    }
}
