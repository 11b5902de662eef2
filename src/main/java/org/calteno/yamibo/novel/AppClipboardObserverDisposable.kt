/*
 * Compose disposable result that removes the given observer from the owner's lifecycle when
 * disposed, so it gets no further events.
 */
package org.calteno.yamibo.novel

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AppClipboardObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val clipboardObserver: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(clipboardObserver)
    }
}
