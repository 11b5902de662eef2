/*
 * Starts content a third of its width left; 1080 gives -360.
 */
package org.calteno.yamibo.novel

object SlideInOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth / 3
}
