/*
 * A function that ignores its argument and always returns null.
 */
package org.calteno.yamibo.novel.ui.widget

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
