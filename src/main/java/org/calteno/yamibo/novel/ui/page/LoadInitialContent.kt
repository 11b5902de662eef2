/*
 * Starts the reader's first load exactly once, as soon as both screen dimensions are positive,
 * first handing a cache-enabled pending jump's title to the view model.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

internal fun loadInitialContent(
    screenWidthDp: Dp,
    availableHeightDp: Dp,
    readerVM: ReaderVM,
    url: String,
    hasTriggeredLoad: MutableState<Boolean>,
    pendingReaderReturnJump: MutableState<ReaderReturnBridge.ReaderJump?>
) {
    // 等待拿到有效的屏幕宽度和高度后再打开阅读页，且只加载一次
    if (!hasTriggeredLoad.value && screenWidthDp > 0.dp && availableHeightDp > 0.dp) {
        // With no pending jump, or with allowCache false, no cache identity is set before loading.
        pendingReaderReturnJump.value
            ?.takeIf { it.allowCache }
            ?.let {
                readerVM.setExternalCacheIdentity(
                    true,
                    it.cacheTitle
                )
            }
        readerVM.firstLoad(url, availableHeightDp, screenWidthDp)
        // Once true, later calls skip everything, even after the dimensions change.
        hasTriggeredLoad.value = true
    }
}
