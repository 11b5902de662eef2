/*
 * Handles a long press on a favorite row: it plays long-press haptic feedback and then marks that
 * favorite as the target of the item menu.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import org.calteno.yamibo.novel.bean.Favorite

internal class LongPressItemAction(
    private val hapticFeedback: HapticFeedback,
    private val item: Favorite,
    private val itemActionTarget: MutableState<Favorite?>,
) : () -> Unit {
    override fun invoke() {
        hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
        // FavoriteCheckUpdateAction clears this target back to null after it runs.
        itemActionTarget.value = item
    }
}
