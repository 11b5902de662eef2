/*
 * Shared tap callback that accepts an offset and does nothing.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.geometry.Offset

internal object IgnoreTapOffset : (Offset) -> Unit {
    override fun invoke(offset: Offset) = Unit
}
