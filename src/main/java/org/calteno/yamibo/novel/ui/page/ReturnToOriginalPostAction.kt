/*
 * Builds a remembered callback that leaves the reader for the forum post it came from. It saves
 * history, flags exit, sets FavoriteVM's next resume strategy to SMART and captures the reading
 * position through ReaderReturnBridge. The route of the previous back-stack entry then decides how
 * to navigate.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

@Composable
internal fun rememberReturnToOriginalPostAction(
    readerVM: ReaderVM, window: Window?, view: View?,
    favoriteVM: FavoriteVM, navController: NavController,
    isExiting: MutableState<Boolean>, url: String,
    currentPageIndex: State<Int>, bookTitle: State<String>
): () -> Unit {
    return remember(
        readerVM,
        window,
        view,
        favoriteVM,
        navController,
        isExiting,
        url,
        currentPageIndex,
        bookTitle
    ) {
        {
            readerVM.saveCurrentHistory()
            if (window != null && view != null) {
                isExiting.value = true
                view.clearFocus()
            }
            favoriteVM.setNextResumeStrategy(FavoriteVM.RefreshStrategy.SMART)
            val readerState = readerVM.uiState.value
            // Falls back to the url argument when the view model's url is blank, and passes a null
            // title when the book title is blank.
            val context = ReaderReturnBridge.captureFromReader(
                readerVM.url.ifBlank { url },
                readerState.authorId,
                readerState.currentView,
                currentPageIndex.value,
                bookTitle.value.takeIf { it.isNotBlank() }
            )
            val previousRoute =
                navController.previousBackStackEntry?.destination?.route
            val navigateAction = {
                when {
                    // When the reader was opened from BBSPage or MinePage, it only pops, with no
                    // cache refresh and no post request.
                    previousRoute == "BBSPage" || previousRoute == "MinePage" -> {
                        navController.navigateUp()
                    }

                    previousRoute?.startsWith("ReaderWebPage") == true -> {
                        // 后退栈中已有原帖页，离开阅读器前推进缓存刷新
                        readerVM.scheduleDiskCacheRefresh()
                        ReaderReturnBridge.requestOriginalPost(context.originalPostUrl)
                        navController.navigateUp()
                    }

                    else -> {
                        readerVM.scheduleDiskCacheRefresh()
                        // Otherwise the post page is opened with its URL encoded as a single route
                        // argument, and the reader itself is popped, so going back from the post
                        // skips it.
                        navController.navigate(
                            "ReaderWebPage/${
                                ReaderReturnBridge.encodeRouteArg(context.originalPostUrl)
                            }"
                        ) {
                            navController.currentDestination?.let { currentDest ->
                                popUpTo(currentDest.id) { inclusive = true }
                            }
                        }
                    }
                }
            }
            // With a view, navigation is queued on its message queue and runs after the current
            // work and the focus clear; without a view it runs at once.
            if (view != null) {
                view.post { navigateAction() }
            } else {
                navigateAction()
            }
        }
    }
}
