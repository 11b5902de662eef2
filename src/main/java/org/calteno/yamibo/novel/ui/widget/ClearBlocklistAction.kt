/*
 * Wraps the blocklist manager's clear call as a no-argument function value.
 */
package org.calteno.yamibo.novel.ui.widget

import org.calteno.yamibo.novel.util.forum.ForumBlocklistManager

private class ClearBlocklistAction(private val receiver: ForumBlocklistManager) : () -> Unit {
    override fun invoke() = receiver.clear()
}
