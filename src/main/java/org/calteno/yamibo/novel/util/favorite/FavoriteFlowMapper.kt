package org.calteno.yamibo.novel.util.favorite

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.calteno.yamibo.novel.bean.Favorite

/**
 * Maps each stored Preferences snapshot to a favorites list; each collect call wraps the
 * downstream collector in a FavoriteFlowMapCollector.
 */
internal class FavoriteFlowMapper(private val flow: Flow<Preferences>) : Flow<List<Favorite>> {
    /**
     * Implements the collect step for FavoriteFlowMapper.
     * @param collector Receives mapped or emitted values.
     * @return Unit.
     */
    override suspend fun collect(collector: FlowCollector<List<Favorite>>) {
        flow.collect(FavoriteFlowMapCollector(collector))
    }
}
