/*
 * Saves a directory as JSON by updating the memory cache, writing a sibling .tmp file, then
 * renaming it over the directory file.
 */
package org.calteno.yamibo.novel.repository

import android.util.Log
import com.alibaba.fastjson2.JSON
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.MangaDirectory

/**
 * 更新内存缓存，先写入临时文件再替换目录文件。
 */
internal suspend fun DirectoryRepository.saveDirectory(directory: MangaDirectory) {
    withContext(Dispatchers.IO) {
        val cleanName = directory.cleanBookName
        val targetFile = getDirectoryFile(cleanName)
        val tmpFile = File(targetFile.parent, "${targetFile.name}.tmp")

        try {
            // The cache is set first, so it keeps the new value even when the write fails and the
            // IOException is only logged.
            memoryCache.put(cleanName, directory)
            tmpFile.writeText(JSON.toJSONString(directory))

            if (tmpFile.exists()) {
                if (targetFile.exists()) targetFile.delete()
                tmpFile.renameTo(targetFile)
            }
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Save failed: $cleanName", e)
        } finally {
            // Removes any leftover .tmp file on every path.
            if (tmpFile.exists()) tmpFile.delete()
        }
    }
}
