/*
 * An offset callback that does nothing, for places that need a handler.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.ui.geometry.Offset

val NoOpOffsetAction: (Offset) -> Unit = {}
