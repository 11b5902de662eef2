/*
 * Handles a tap on a history entry. In manage mode it adds or removes the entry's URL in the
 * shared selection; otherwise it navigates to the post page for that URL.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import java.net.URLEncoder
import org.calteno.yamibo.novel.bean.HistoryEntry

internal class HistoryEntryClickAction(
    private val isSelected: Boolean,
    private val entry: HistoryEntry,
    private val navController: NavController,
    private val isManageMode: MutableState<Boolean>,
    private val selectedUrls: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // In manage mode a tap toggles the selection instead of opening the post
        if (isManageMode.value) {
            // The direction comes from isSelected as captured when this action was built. Set
            // minus and plus make a repeated add or remove a no-op.
            selectedUrls.value =
                if (isSelected) selectedUrls.value - entry.url
                else selectedUrls.value + entry.url
            return
        }
        // Encoding keeps characters in the URL from breaking the route's single url argument.
        val encodedUrl = URLEncoder.encode(entry.url, "utf-8")
        navController.navigate("MineHistoryPostPage?url=$encodedUrl")
    }
}
