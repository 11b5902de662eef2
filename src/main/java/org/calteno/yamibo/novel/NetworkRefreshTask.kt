/*
 * Suspending startup step that calls AccountSyncManager.syncCookieAndCheckSign with the APP_INIT
 * tag.
 */
package org.calteno.yamibo.novel

import android.content.Context

import org.calteno.yamibo.novel.util.AccountSyncManager

suspend fun networkRefreshTask(context: Context) {
        AccountSyncManager.syncCookieAndCheckSign(context, "APP_INIT")
    }
