/*
 * Compose disposable result whose dispose does nothing, for effects needing no cleanup.
 */
package org.calteno.yamibo.novel

import androidx.compose.runtime.DisposableEffectResult

class AppClipboardNoopDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
