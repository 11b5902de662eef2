/*
 * Flips the shared ascending sort flag, then saves the new value through MangaSettings so the
 * chosen order persists.
 */
package org.calteno.yamibo.novel.ui.widget.manga

import android.content.Context
import androidx.compose.runtime.MutableState
import org.calteno.yamibo.novel.bean.MangaSettings

/**
 * 排序切换：翻转 ascending，并回写 MangaSettings。
 */
internal class AscendingToggle(
    private val context: Context,
    private val ascending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        ascending.value = !ascending.value
        // Runs after the flip, so the stored setting matches the value now in state.
        MangaSettings.saveIsAscending(context, ascending.value)
    }
}
