/*
 * Expands the category dropdown by setting the shared expanded flag to true.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState

internal class OpenCategoryMenu(
    private val categoryMenuExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        categoryMenuExpanded.value = true
    }
}
