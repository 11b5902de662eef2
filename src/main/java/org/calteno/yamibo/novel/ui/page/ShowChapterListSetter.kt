/*
 * A () -> Unit callback that opens the chapter list by setting its shared flag to true; calling it
 * again changes nothing.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class ShowChapterListSetter(
    private val showChapterList: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showChapterList.value = true
    }
}
