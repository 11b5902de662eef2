/*
 * Text button that turns image loading on through the reader view model and then hides the image
 * warning, showing caller-supplied content.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.calteno.yamibo.novel.ui.vm.ReaderVM

internal class LoadImagesButton(
    private val readerVM: ReaderVM,
    private val showImageWarning: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    fun Content() {
        // The view model call comes first, so image loading is on before the warning disappears;
        // this click lambda is recreated on every recomposition.
        TextButton(
            onClick = {
                readerVM.toggleLoadImages(true)
                showImageWarning.value = false
            },
            content = content
        )
    }
}
