/*
 * Runs the return-to-post callback, then hides the settings menu, as an object usable wherever a
 * no-argument lambda is expected.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

/**
 * 阅读页面的隐藏设置的操作
 *
 * @param returnToOriginalPost 傳回原始貼文的回呼
 * @param showSettings 是否显示设置菜单的状态
 */
class HideSettingsAction(
    private val returnToOriginalPost: () -> Unit,
    private val showSettings: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        returnToOriginalPost()
        showSettings.value = false
    }
}
