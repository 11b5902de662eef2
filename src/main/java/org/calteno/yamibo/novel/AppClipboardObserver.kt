/*
 * Lifecycle observer that calls inspectClipboard on each ON_RESUME event, passing the coroutine
 * scope, hint flag, context and URL state it was built with.
 */
package org.calteno.yamibo.novel

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope

internal class AppClipboardObserver(
    private val coroutineScope: CoroutineScope,
    private val showClipboardHint: MutableState<Boolean>,
    private val context: Context,
    private val detectedClipboardUrl: MutableState<String>
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Every other event is ignored, so the clipboard is checked only when the owner resumes,
        // including its first resume.
        if (event == Lifecycle.Event.ON_RESUME) {
            inspectClipboard(coroutineScope, showClipboardHint, context, detectedClipboardUrl)
        }
    }
}
