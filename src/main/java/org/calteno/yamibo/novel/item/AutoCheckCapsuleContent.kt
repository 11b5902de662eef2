/*
 * Content for an AnimatedVisibility block; it ignores the scope and only draws AutoCheckCapsule.
 */
package org.calteno.yamibo.novel.item

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal val AutoCheckCapsuleContent: @Composable AnimatedVisibilityScope.() -> Unit =
    @Composable {
        AutoCheckCapsule()
    }
