/*
 * Each call creates a new float state that starts at 0f, so callers never share one.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

private object LockedNavHeightInit : () -> MutableFloatState {
    override fun invoke(): MutableFloatState = mutableFloatStateOf(0f)
}
