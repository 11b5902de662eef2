package org.calteno.yamibo.novel.ui.vm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Activity-wide state of the bottom bar: whether it shows, and the tap on the tab already open.
 */
class BottomNavBarVM : ViewModel() {
    private val _isVisible = MutableStateFlow(true)
    val isVisible: StateFlow<Boolean> = _isVisible

    private val _goHomeEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /** Emits when the tab of the page on screen is tapped again: the page goes back to its top. */
    val goHomeEvent: SharedFlow<Unit> = _goHomeEvent

    fun setBottomNavBarVisibility(visible: Boolean) {
        _isVisible.value = visible
    }

    fun goHome() {
        _goHomeEvent.tryEmit(Unit)
    }
}
