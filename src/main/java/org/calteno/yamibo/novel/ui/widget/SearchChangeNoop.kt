/*
 * A search-change callback that discards every query and does nothing.
 */
package org.calteno.yamibo.novel.ui.widget

object SearchChangeNoop : (String) -> Unit {
    override fun invoke(search: String) = Unit
}
