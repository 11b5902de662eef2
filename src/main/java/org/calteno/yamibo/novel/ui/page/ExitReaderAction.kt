/*
 * Builds a remembered callback that leaves the reader: it saves reading history, flags exit and
 * clears focus when both window and view exist, then navigates up.
 */
package org.calteno.yamibo.novel.ui.page

import android.view.View
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import org.calteno.yamibo.novel.ui.vm.ReaderVM

@Composable
internal fun rememberReaderExitAction(
    readerVM: ReaderVM, window: Window?, view: View?,
    navController: NavController, isExiting: MutableState<Boolean>
): () -> Unit {
    return remember(readerVM, window, view, navController, isExiting) {
        {
            readerVM.saveCurrentHistory()
            if (window != null && view != null) {
                // This flag is set before navigating, so the vertical background click action
                // stops opening settings during exit.
                isExiting.value = true
                view.clearFocus()
            }
            navController.navigateUp()
        }
    }
}
