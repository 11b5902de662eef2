/*
 * One shared function object that ignores its argument and always returns null.
 */
package org.calteno.yamibo.novel.ui.page

object HistoryItemsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
