package org.calteno.yamibo.novel.util.favorite

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.withLock
import org.calteno.yamibo.novel.bean.Favorite

internal class FavoriteFlowMapCollector(
    private val downstream: FlowCollector<List<Favorite>>,
) : FlowCollector<Preferences> {
    /**
     * Implements the emit step for FavoriteFlowMapCollector.
     * @param value Provides the current emitted value.
     * @return Unit.
     */
    override suspend fun emit(value: Preferences) {
        // The list is built under the lock; emitting happens after it is released.
        val data = FavoriteUtil.writeMutex.withLock {
            // In-memory edits that are still waiting for their delayed save take precedence over
            // the stored snapshot, so subscribers see them immediately.
            val pendingMap = FavoriteUtil.pendingFavMap
            if (pendingMap != null) {
                pendingMap.values.toList()
            } else {
                value[FavoriteUtil.key]?.let {
                    try {
                        FavoriteUtil.jsonToHashMap(it).values.toList()
                    } catch (e: Exception) {
                        emptyList()
                    }
                } ?: emptyList()
            }
        }

        downstream.emit(data)
    }
}
