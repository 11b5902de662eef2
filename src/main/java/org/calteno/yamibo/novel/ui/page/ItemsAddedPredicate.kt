/*
 * Tests whether a count is strictly above the starting size.
 */
package org.calteno.yamibo.novel.ui.page

internal fun itemsAddedPredicate(initialSize: Int): suspend (Int) -> Boolean = { it > initialSize }
