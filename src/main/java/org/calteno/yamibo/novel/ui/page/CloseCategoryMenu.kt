/*
 * Collapses the category dropdown by setting its shared expanded flag to false.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class CloseCategoryMenu(
    private val categoryMenuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        categoryMenuExpanded.value = false
    }
}
