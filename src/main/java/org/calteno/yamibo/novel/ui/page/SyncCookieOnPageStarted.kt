/*
 * Suspends for 500 ms, then calls AccountSyncManager.syncCookieAndCheckSign with the
 * LOGIN_REDIRECT_INTERCEPT source.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context
import kotlinx.coroutines.delay
import org.calteno.yamibo.novel.util.AccountSyncManager

internal suspend fun syncCookieOnPageStarted(
    ctx: Context
) {
    delay(500)
    AccountSyncManager.syncCookieAndCheckSign(ctx, source = "LOGIN_REDIRECT_INTERCEPT")
}
