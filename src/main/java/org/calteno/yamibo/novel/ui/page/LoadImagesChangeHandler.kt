/*
 * Implements the load-images switch callback as a function object. Turning images on only raises
 * the warning flag and leaves the view model untouched, while turning them off goes straight to
 * the view model.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM

/**
 * 图片加载变化处理器
 * 当用户切换图片加载时，根据变化以及UI状态内容处理相应的逻辑和副作用
 * @param readerVM 阅读器ViewModel
 * @param uiState 当前阅读器UI的状态
 * @param showImageWarning 图片加载警告状态
 */
class LoadImagesChangeHandler(
    private val readerVM: ReaderVM,
    private val uiState: State<ReaderState>,
    private val showImageWarning: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(newLoadImages: Boolean) {
        // Each branch checks the current uiState, so a callback that repeats the value already in
        // effect does nothing.
        if (newLoadImages && !uiState.value.loadImages) {
            // 尝试打开：需要展示警告
            showImageWarning.value = true
        } else if (!newLoadImages && uiState.value.loadImages) {
            // 尝试关闭：直接执行
            readerVM.toggleLoadImages(false)
        }
    }
}
