package org.calteno.yamibo.novel.bean

/** Where a manga directory lists its chapters: a forum tag page, or a forum search for the book name. */
enum class DirectoryStrategy { TAG, SEARCH }
