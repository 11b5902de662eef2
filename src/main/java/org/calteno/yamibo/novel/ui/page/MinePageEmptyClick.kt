/*
 * A stateless do-nothing callback, so one shared instance serves every caller.
 */
package org.calteno.yamibo.novel.ui.page

internal object MinePageEmptyClick : () -> Unit {
    override fun invoke() = Unit
}
