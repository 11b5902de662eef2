/*
 * Fetches every directory from the given repository and hands the whole list to the callback in
 * one call.
 */
package org.calteno.yamibo.novel.ui.vm

import org.calteno.yamibo.novel.bean.MangaDirectory
import org.calteno.yamibo.novel.repository.DirectoryRepository

/**
 * 加载所有目录并交给回调
 */
internal suspend fun loadAllDirectories(
    callback: (List<MangaDirectory>) -> Unit,
    repository: DirectoryRepository
) {
    callback(repository.getAllDirectories())
}
