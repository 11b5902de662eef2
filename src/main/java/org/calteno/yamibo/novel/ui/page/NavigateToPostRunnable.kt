/*
 * When run, writes its URL into the shared pending search URL state, replacing any previous value.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

private class NavigateToPostRunnable(
    private val url: String,
    private val pendingSearchUrl: MutableState<String?>
) : Runnable {
    override fun run() {
        pendingSearchUrl.value = url
    }
}
