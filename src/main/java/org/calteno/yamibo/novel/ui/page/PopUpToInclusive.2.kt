package org.calteno.yamibo.novel.ui.page

import androidx.navigation.PopUpToBuilder

/**
 * inclusive pops the target destination itself too, not only the entries above it.
 */
private val PopUpToInclusive: (PopUpToBuilder) -> Unit = { it.inclusive = true }
