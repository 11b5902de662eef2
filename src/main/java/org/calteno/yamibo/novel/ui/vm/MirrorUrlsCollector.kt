/*
 * Forwards each emitted URL set unchanged to the view model; the collector itself keeps no state.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector<Set<String>>：将正在检查更新的 URL 集合交给 mirrorUpdateCheckingUrls。
 */
internal class MirrorUrlsCollector(private val vm: FavoriteVM) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        vm.mirrorUpdateCheckingUrls(value)
    }
}
