package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Coil listener that writes request progress into Compose state; each callback sets its own flags,
 * so which flags a caller passes decides what the UI sees.
 */
class ImageStateListener(
    private var isImageLoading1: MutableState<Boolean>,
    private var isImageError1: MutableState<Boolean>,
    private var isImageLoading2: MutableState<Boolean>,
    private var isImageLoading3: MutableState<Boolean>,
    private var isImageError2: MutableState<Boolean>,
    private var isImageLoading4: MutableState<Boolean>,
    private var isImageError3: MutableState<Boolean>,
    private var errorCount: MutableIntState
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        isImageLoading1.value = true
        isImageError1.value = false
    }

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        isImageLoading4.value = false
        isImageError3.value = false
        // A success resets the counter, so a later failure gets the full three automatic retries
        // again.
        errorCount.intValue = 0
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        isImageLoading3.value = false
        // The error flag stays set until the next onStart clears isImageError1.
        isImageError2.value = true
    }

    override fun onCancel(request: ImageRequest) {
        isImageLoading2.value = false
    }
}
