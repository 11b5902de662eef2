/*
 * Click handler setting the selected manga update check strategy to TAG, the counterpart of
 * SelectSearchStrategy.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy

private class SelectTagStrategy(private val selectedStrategy: MutableState<MangaUpdateCheckStrategy>) : () -> Unit {
    override fun invoke() {
        selectedStrategy.value = MangaUpdateCheckStrategy.TAG
    }
}
