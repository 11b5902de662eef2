/*
 * Ends content a third of its width left; 1000 gives -333.
 */
package org.calteno.yamibo.novel

object SlideOutOffset : (Int) -> Int {
    override fun invoke(fullWidth: Int): Int = -fullWidth / 3
}
