package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.geometry.Offset

// Consumes taps without doing anything
internal object TapIgnoreAlt : (Offset) -> Unit {
    /**
     * Offset is unused; only having a non-null onTap matters.
     */
    override fun invoke(offset: Offset) { }
}
