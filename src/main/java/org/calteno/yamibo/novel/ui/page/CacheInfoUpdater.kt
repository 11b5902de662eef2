/*
 * Stores each CacheInfo map it receives in the shared ObjectRef's element, so any holder of the
 * same ref reads the latest map.
 */
package org.calteno.yamibo.novel.ui.page

import kotlin.jvm.internal.Ref

import org.calteno.yamibo.novel.ui.vm.FavoriteVM

internal class CacheInfoUpdater(
    private val cacheInfoMap: Ref.ObjectRef<Map<String, FavoriteVM.CacheInfo>>
) : (Map<String, FavoriteVM.CacheInfo>) -> Unit {
    override fun invoke(info: Map<String, FavoriteVM.CacheInfo>) {
        cacheInfoMap.element = info
    }
}
