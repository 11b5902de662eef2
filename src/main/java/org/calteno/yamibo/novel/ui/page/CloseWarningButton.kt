/*
 * Wraps caller-supplied button content in a text button whose click hides the image warning by
 * setting the shared flag to false.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CloseWarningButton(
    private val showImageWarning: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit
) {
    @Composable
    fun Content() {
        // The click lambda is remembered per state object, so recompositions reuse it unless a
        // different state is passed.
        TextButton(
            onClick = remember(showImageWarning) { { showImageWarning.value = false } },
            content = content
        )
    }
}
