package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

/**
 * Same callbacks as ImageStateListener: onStart raises isImageLoading1 and clears isImageError1,
 * success clears isImageLoading4 and isImageError3.
 */
class RetryImageStateListener(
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
        // Success restarts the retry budget that retryImageLoad counts against.
        errorCount.intValue = 0
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        isImageLoading3.value = false
        // Only this flag goes true; no callback resets errorCount on error.
        isImageError2.value = true
    }

    override fun onCancel(request: ImageRequest) {
        isImageLoading2.value = false
    }
}
