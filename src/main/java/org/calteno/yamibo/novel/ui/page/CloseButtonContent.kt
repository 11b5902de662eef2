/*
 * Supplies the close button's row content as a composable lambda object that emits one Text with
 * the close string.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.calteno.yamibo.novel.util.AppStrings

internal class CloseButtonContent(private val strings: AppStrings) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            Text(text = strings.close)
        }
    }
}
