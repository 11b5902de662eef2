/*
 * Same shift as indexPlusHundred: adds 100, so 0 becomes 100.
 */
package org.calteno.yamibo.novel.ui.page

internal val indexPlusHundredAlt: (Int) -> Int = { it + 100 }
