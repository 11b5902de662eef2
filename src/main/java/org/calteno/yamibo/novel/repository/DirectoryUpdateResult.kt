/*
 * Pairs a manga directory with whether a search was performed.
 */
package org.calteno.yamibo.novel.repository

import org.calteno.yamibo.novel.bean.MangaDirectory

data class DirectoryUpdateResult(
    val directory: MangaDirectory,
    val searchPerformed: Boolean
)
