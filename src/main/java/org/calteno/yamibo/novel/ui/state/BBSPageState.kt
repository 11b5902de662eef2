package org.calteno.yamibo.novel.ui.state

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * State of the BBS tab that outlives its composable: the page the tab is to open next.
 */
object BBSPageState {
    /** A forum URL the BBS tab loads when it is shown next (a post opened from elsewhere). */
    val pendingUrl = MutableStateFlow<String?>(null)

    fun resetForNewBbsWebView() {
        pendingUrl.value = null
    }
}
