/*
 * Builds a list key for each blocked item by joining its type and id.
 */
package org.calteno.yamibo.novel.ui.widget

import org.calteno.yamibo.novel.util.forum.ForumBlockedItem

object ForumBlockedItemKey : (ForumBlockedItem) -> Any {
    override fun invoke(item: ForumBlockedItem) = "${item.type}:${item.id}"
}
