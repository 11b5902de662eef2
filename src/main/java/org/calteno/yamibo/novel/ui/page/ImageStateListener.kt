/*
 * Mirrors a Coil image request's lifecycle into Compose state. Start marks loading and clears the
 * error flag. Success clears both and zeroes errorCount. Error ends loading and raises the error
 * flag. Cancel only ends loading.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Each event writes to its own state parameters, so one MutableState may be passed for several
 * loading or error slots to share a single flag.
 */
class ImageStateListener(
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
        // errorCount is only reset here and never incremented, so a successful load puts it back
        // to zero.
        errorCount.intValue = 0
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        loadingOnError.value = false
        // The error flag stays set until the next onStart clears errorOnStart.
        errorOnError.value = true
    }

    /**
     * Cancellation leaves the error flag as it was.
     */
    override fun onCancel(request: ImageRequest) {
        loadingOnCancel.value = false
    }
}
