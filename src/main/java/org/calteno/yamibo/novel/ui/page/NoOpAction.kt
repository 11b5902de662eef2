package org.calteno.yamibo.novel.ui.page

/**
 * 空操作lambda
 */
val NoOpAction: () -> Unit = {}
