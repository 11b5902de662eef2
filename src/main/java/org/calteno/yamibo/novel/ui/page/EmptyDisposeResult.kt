/*
 * A dispose result whose cleanup does nothing.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.DisposableEffectResult

private class EmptyDisposeResult : DisposableEffectResult {
    override fun dispose() {}
}
