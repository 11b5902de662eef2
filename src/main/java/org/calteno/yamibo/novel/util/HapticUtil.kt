/*
 * Asks a given View to play one of two platform haptic effects: a light tick or a long-press buzz.
 */
package org.calteno.yamibo.novel.util

import android.view.HapticFeedbackConstants
import android.view.View

object HapticUtil {
    /**
     * 执行轻量级触感反馈 (对应 CLOCK_TICK)
     */
    fun performTick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    /**
     * 执行长按震动反馈 (对应 LONG_PRESS)
     */
    fun performLongPress(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }
}
