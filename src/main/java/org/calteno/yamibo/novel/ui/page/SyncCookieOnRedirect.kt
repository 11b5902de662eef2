/*
 * After a 500 ms delay, calls AccountSyncManager.syncCookieAndCheckSign and tags the call with the
 * LOGIN_REDIRECT_INTERCEPT source.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import kotlinx.coroutines.delay
import org.calteno.yamibo.novel.util.AccountSyncManager

internal suspend fun syncCookieOnRedirect(
    ctx: Context
) {
    delay(500)
    AccountSyncManager.syncCookieAndCheckSign(ctx, source = "LOGIN_REDIRECT_INTERCEPT")
}
