/*
 * Tracks a retry image request in Compose state with the same transitions as ImageStateListener,
 * through its own set of state holders. Error ends loading and raises the error flag, and cancel
 * only ends loading.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Same callbacks as ImageStateListener: onStart raises loadingOnStart and clears errorOnStart,
 * success clears loadingOnSuccess and errorOnSuccess.
 */
class RetryImageStateListener(
    private var loadingOnStart: MutableState<Boolean>,
    private var errorOnStart: MutableState<Boolean>,
    private var loadingOnCancel: MutableState<Boolean>,
    private var loadingOnError: MutableState<Boolean>,
    private var errorOnError: MutableState<Boolean>,
    private var loadingOnSuccess: MutableState<Boolean>,
    private var errorOnSuccess: MutableState<Boolean>,
    private var errorCount: MutableIntState
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        loadingOnStart.value = true
        errorOnStart.value = false
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        loadingOnSuccess.value = false
        errorOnSuccess.value = false
        errorCount.intValue = 0
    }

    /**
     * Unlike success, failure leaves errorCount unchanged, because nothing in this listener
     * increments it.
     */
    override fun onError(request: ImageRequest, result: ErrorResult) {
        loadingOnError.value = false
        // If errorOnError and errorOnStart refer to the same state, the flag stays true until a
        // later onStart clears it.
        errorOnError.value = true
    }

    /**
     * Cancellation clears loading but leaves the error flag untouched.
     */
    override fun onCancel(request: ImageRequest) {
        loadingOnCancel.value = false
    }
}
