/*
 * Clears the dialog state, then opens the issue page through an ACTION_VIEW intent, leaving the
 * choice of handling app to the system.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

internal class ReportIssueAction(
    private val context: Context,
    private val mineDialogState: MutableState<MineDialogState>,
) : () -> Unit {
    override fun invoke() {
        mineDialogState.value = MineDialogState.None
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://github.com/example-user/example-reader/issues/new")
            )
        )
    }
}
