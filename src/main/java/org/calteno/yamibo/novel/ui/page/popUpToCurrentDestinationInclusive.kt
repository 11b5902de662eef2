/*
 * Pop-up settings that also remove the target destination itself.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.navigation.PopUpToBuilder

internal val popUpToCurrentDestinationInclusive: PopUpToBuilder.() -> Unit = {
    inclusive = true
}
