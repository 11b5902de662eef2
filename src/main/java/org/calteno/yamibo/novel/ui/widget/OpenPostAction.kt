/*
 * Passes the blocked item's post URL to the open-post callback, doing nothing when no URL is
 * derived.
 */
package org.calteno.yamibo.novel.ui.widget

import org.calteno.yamibo.novel.util.forum.ForumBlockedItem

internal class OpenPostAction(
    private val item: ForumBlockedItem,
    private val onOpenPost: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        blockedItemPostUrl(item)?.let(onOpenPost)
    }
}
