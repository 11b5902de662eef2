/*
 * Compose disposable result whose dispose is a no-op, for effects needing no cleanup.
 */
package org.calteno.yamibo.novel

import androidx.compose.runtime.DisposableEffectResult

class AppObserverNoopDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
