/*
 * Wraps one page's retry as a no-argument callback. Each call launches resetAndReloadImage in the
 * given scope, so the caller returns at once while the eviction and counter bumps run in a
 * coroutine.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.calteno.yamibo.novel.item.MangaPageItem

class ReloadLauncher(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: MangaPageItem,
    private val forceReloadTriggers: SnapshotStateMap<String, Int>,
    private val errorCount: MutableIntState,
    private val retryImageStateHash: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Each invocation starts its own coroutine, so repeated taps bump the counters once per
        // tap.
        scope.launch {
            resetAndReloadImage(
                context,
                item,
                forceReloadTriggers,
                errorCount,
                retryImageStateHash
            )
        }
    }
}
