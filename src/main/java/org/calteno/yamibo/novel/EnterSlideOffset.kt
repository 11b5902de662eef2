/*
 * Offset for a horizontal enter slide: content starts one third of its width to the left, so 900
 * gives -300.
 */
package org.calteno.yamibo.novel

val EnterSlideOffset: (Int) -> Int = { width: Int -> -width / 3 }
