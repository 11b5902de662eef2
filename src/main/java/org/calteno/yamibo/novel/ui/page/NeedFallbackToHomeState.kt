/*
 * Creates a new observable boolean state that starts as false on every invocation.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object NeedFallbackToHomeState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
