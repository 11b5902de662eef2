/*
 * Pop-up settings that also remove the previous MangaWebPage route itself.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.PopUpToBuilder

internal val popUpToPreviousRouteInclusive: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
