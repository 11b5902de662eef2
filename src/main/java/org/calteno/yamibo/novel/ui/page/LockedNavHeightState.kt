/*
 * Creates a new observable float state starting at 0f each time it is invoked.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

private object LockedNavHeightState : Function0<MutableFloatState> {
    override fun invoke(): MutableFloatState {
        return mutableFloatStateOf(0f) // 默认0
    }
}
