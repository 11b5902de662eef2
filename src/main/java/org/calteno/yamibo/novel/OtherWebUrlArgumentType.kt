/*
 * Argument setup that types a navigation argument as a plain string.
 */
package org.calteno.yamibo.novel

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal val OtherWebUrlArgumentType: NavArgumentBuilder.() -> Unit =
    { type = NavType.StringType }
