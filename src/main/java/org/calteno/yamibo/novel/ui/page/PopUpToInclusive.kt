package org.calteno.yamibo.novel.ui.page

import androidx.navigation.PopUpToBuilder

/**
 * 弹出时将目标目的地本身一并移除
 * inclusive pops the target destination itself too, not only the entries above it.
 */
internal object PopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    /**
     * Stateless singleton shared by every popUpTo that needs inclusive removal.
     */
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
