package org.calteno.yamibo.novel.ui.page

/**
 * tid and authorId may be null. page has no range check here.
 */
private data class ReaderWebProbe(
    val url: String,
    val tid: String?,
    val page: Int,
    val authorId: String?,
    val isAuthorOnly: Boolean
)
