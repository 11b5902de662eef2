/*
 * Checks the favorites store directly through FavoriteUtil's suspend calls, with no UI involved.
 * setUp binds GlobalData.dataStore to the test context's store, resets pendingFavMap and wipes
 * every preference, so each test starts empty. Each test then merges a forum list, edits or pins
 * entries, and reads the stored order back from favoriteFlow.
 */
package org.calteno.yamibo.novel

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.favorite.FavoriteUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The favorites store's rules: merge with the forum's list, pin and restore order, what survives JSON. */
@RunWith(RobolectricTestRunner::class)
class FavoriteStoreTest {
    /**
     * Runs the URL through normalizeUrl so it has the same form the store keeps, and "t<tid>"
     * titles let a merge show whose title won.
     */
    private fun fav(tid: Int, type: Int = 1) = Favorite(title = "t$tid", url = FavoriteUtil.normalizeUrl("forum.php?mod=viewthread&tid=$tid"), type = type)
    /**
     * Reduces the stored list to its tids in stored order, e.g. ["3", "5", "1", "2"].
     */
    private suspend fun urls() = FavoriteUtil.favoriteFlow.first().map { it.url.substringAfter("tid=") }

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        GlobalData.dataStore = context.dataStore
        FavoriteUtil.pendingFavMap = null
        // Removes every key, favorites included, so each order assertion sees only this test's
        // writes.
        runBlocking { context.dataStore.edit { it.clear() } }
    }

    @Test
    fun mergeKeepsLocalStateAddsNewOnTopAndDropsGoneAndTombstoned() = runBlocking {
        FavoriteUtil.mergeFavoritesSuspend(listOf(fav(1), fav(2), fav(3)), emptySet())
        FavoriteUtil.updateFavoriteSuspend(fav(2).copy(lastView = 4, title = "old"))
        // Pinning 3 moves it to the top: 3, 1, 2.
        FavoriteUtil.moveUrlToTopSuspend(fav(3).url)
        // The forum now lists 5 and 4 as new, but 4 is tombstoned. The expected order keeps pinned
        // 3 on top, puts new 5 under it, and drops 4.
        FavoriteUtil.mergeFavoritesSuspend(listOf(fav(5), fav(4), fav(1), fav(2), fav(3)), setOf(fav(4).url))
        assertEquals(listOf("3", "5", "1", "2"), urls())
        val kept = FavoriteUtil.favoriteFlow.first().first { it.url == fav(2).url }
        assertEquals(4, kept.lastView)
        // lastView 4 is the local value and is kept, while the title comes back as the forum's
        // "t2", not the local "old".
        assertEquals("t2", kept.title)
        // 1 and 2 are no longer in the forum's list, so they go, and pinned 3 stays first.
        FavoriteUtil.mergeFavoritesSuspend(listOf(fav(5), fav(3)), emptySet())
        assertEquals(listOf("3", "5"), urls())
    }

    @Test
    fun unpinRestoresTheOriginalPlaceAndPinStateIsStored() = runBlocking {
        FavoriteUtil.mergeFavoritesSuspend((1..4).map { fav(it) }, emptySet())
        FavoriteUtil.moveUrlToTopSuspend(fav(3).url)
        FavoriteUtil.moveUrlToTopSuspend(fav(1).url)
        // The later pin goes above the earlier one.
        assertEquals(listOf("1", "3", "2", "4"), urls())
        val stored = FavoriteUtil.favoriteFlow.first()
        // 3's anchor is 2, the entry that stood just above it before it was pinned.
        assertTrue(stored[0].isPinned && stored[1].isPinned && stored[1].pinAnchorUrl == fav(2).url)
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(3).url)
        // Restoring 3 puts it back after its anchor 2.
        assertEquals(listOf("1", "2", "3", "4"), urls())
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(1).url)
        // 1 was first to begin with, so unpinning it changes nothing.
        assertEquals(listOf("1", "2", "3", "4"), urls())
        assertTrue(FavoriteUtil.favoriteFlow.first().none { it.isPinned || it.pinAnchorUrl != null })
    }

    @Test
    fun unpinningTwoPinsInEitherOrderRestoresTheOrder() = runBlocking {
        FavoriteUtil.mergeFavoritesSuspend((1..4).map { fav(it) }, emptySet())
        FavoriteUtil.moveUrlToTopSuspend(fav(3).url)
        // After these two pins the list is 2, 3, 1, 4, and 3's anchor 2 is itself pinned at the
        // top when 3 is restored.
        FavoriteUtil.moveUrlToTopSuspend(fav(2).url)
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(3).url)
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(2).url)
        assertEquals(listOf("1", "2", "3", "4"), urls())
        // 先置顶的先取消
        FavoriteUtil.moveUrlToTopSuspend(fav(2).url)
        FavoriteUtil.moveUrlToTopSuspend(fav(3).url)
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(2).url)
        FavoriteUtil.restoreUrlToOriginalSuspend(fav(3).url)
        assertEquals(listOf("1", "2", "3", "4"), urls())
    }
}
