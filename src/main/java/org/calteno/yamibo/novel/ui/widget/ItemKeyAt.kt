/*
 * Turns an item key function into an index-based one over a blocked-item list.
 */
package org.calteno.yamibo.novel.ui.widget

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<org.calteno.yamibo.novel.util.forum.ForumBlockedItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
