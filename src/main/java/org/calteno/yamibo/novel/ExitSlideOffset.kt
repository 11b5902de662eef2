/*
 * Offset for a horizontal exit slide: content ends one third of its width to the left, so 900
 * gives -300.
 */
package org.calteno.yamibo.novel

val ExitSlideOffset: (Int) -> Int = { width: Int -> -width / 3 }
