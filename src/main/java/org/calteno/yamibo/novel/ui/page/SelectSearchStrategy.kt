/*
 * Click handler that switches the selected manga update check strategy to SEARCH, leaving other
 * state untouched.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.MangaUpdateCheckStrategy

private class SelectSearchStrategy(private val selectedStrategy: MutableState<MangaUpdateCheckStrategy>) : () -> Unit {
    override fun invoke() {
        selectedStrategy.value = MangaUpdateCheckStrategy.SEARCH
    }
}
