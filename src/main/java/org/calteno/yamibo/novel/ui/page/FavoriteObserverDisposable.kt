/*
 * Detaches the stored lifecycle observer from its owner when the Compose disposable effect ends,
 * so it stops receiving lifecycle events afterwards.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class FavoriteObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
