/*
 * Argument builder block that declares a navigation argument's type as string.
 */
package org.calteno.yamibo.novel

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal val UrlArgumentType: NavArgumentBuilder.() -> Unit =
    { type = NavType.StringType }
