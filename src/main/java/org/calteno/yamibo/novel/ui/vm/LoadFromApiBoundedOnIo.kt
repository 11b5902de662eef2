/*
 * Runs loadFromApiBoundedPage for a view on Dispatchers.IO and returns its triple unchanged.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReaderVM.loadFromApiBoundedOnIo(view: Int): Triple<String, Int, String> =
    withContext(Dispatchers.IO) { loadFromApiBoundedPage(view) }
