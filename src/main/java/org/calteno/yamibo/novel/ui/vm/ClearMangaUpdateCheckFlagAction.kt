/*
 * Clears the manga update-check flag for one URL; any exception from the util reaches the caller.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.util.updateCheck.MangaUpdateCheckUtil

internal class ClearMangaUpdateCheckFlagAction(
    private val url: String,
) {
    suspend fun run() {
        MangaUpdateCheckUtil.clearUpdateFlagSuspend(url)
    }
}
