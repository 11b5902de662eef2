/*
 * Removes one blocked item from the shared blocklist manager, matching it by type and id, when
 * invoked.
 */
package org.calteno.yamibo.novel.ui.widget

import org.calteno.yamibo.novel.util.forum.ForumBlockedItem
import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager

internal class RemoveBlockedItemAction(
    private val item: ForumBlockedItem
) : () -> Unit {
    override fun invoke() {
        ForumBlocklistManager.remove(item.type, item.id)
    }
}
