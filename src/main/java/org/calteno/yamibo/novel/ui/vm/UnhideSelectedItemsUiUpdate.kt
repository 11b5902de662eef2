/*
 * Empties the selected-items set and keeps the other UI state fields.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.update

internal fun FavoriteVM.unhideSelectedItemsUiUpdate() {
    _uiState.update {
        it.copy(
            selectedItems = emptySet()
        )
    }
}
