/*
 * Clears the novel update-check flag for one URL; any exception from the util reaches the caller.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.updateCheck.NovelUpdateCheckUtil

internal class ClearNovelUpdateCheckFlagAction(
    private val url: String,
) {
    suspend fun run() {
        NovelUpdateCheckUtil.clearUpdateFlagSuspend(url)
    }
}
