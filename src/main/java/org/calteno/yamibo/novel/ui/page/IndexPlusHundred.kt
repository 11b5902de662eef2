/*
 * Maps an index to the value 100 higher, e.g. 5 to 105.
 */
package org.calteno.yamibo.novel.ui.page

internal val indexPlusHundred: (Int) -> Int = { it + 100 }
