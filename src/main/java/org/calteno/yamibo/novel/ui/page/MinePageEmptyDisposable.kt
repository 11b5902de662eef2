package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.DisposableEffectResult

/**
 * No-op effect result for cases where nothing needs undoing on disposal.
 */
class MinePageEmptyDisposable : DisposableEffectResult { override fun dispose() {} }
