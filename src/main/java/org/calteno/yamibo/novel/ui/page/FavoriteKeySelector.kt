/*
 * Keys favorite list rows by URL, ignoring the position index.
 */
package org.calteno.yamibo.novel.ui.page

import org.calteno.yamibo.novel.bean.Favorite

private object FavoriteKeySelector : (Int, Favorite) -> Any? {
    override fun invoke(index: Int, item: Favorite): Any? = item.url
}
