/*
 * Passes the blocklist switch straight to the given ForumBlocklistManager's setEnabled.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager

class BlocklistToggle(private val receiver: ForumBlocklistManager) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        receiver.setEnabled(enabled)
    }
}
