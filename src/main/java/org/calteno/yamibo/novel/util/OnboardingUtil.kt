/*
 * Keeps one boolean per page in DataStore under "onboarding_shown_" followed by the page name in
 * lower case. isShown reads the flag and markShown sets it.
 */
package org.calteno.yamibo.novel.util

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import org.calteno.yamibo.novel.global.GlobalData

/** 各页面的新手引导是否已看过，存在 DataStore 里；每页只引导一次。 */
object OnboardingUtil {
    enum class Page { FAVORITE }

    private fun key(page: Page) = booleanPreferencesKey("onboarding_shown_${page.name.lowercase()}")

    /**
     * With no DataStore this reports true, so no guide appears. With a DataStore, a missing key
     * reads as false.
     */
    suspend fun isShown(page: Page): Boolean = GlobalData.dataStore?.data?.first()?.let { it[key(page)] ?: false } ?: true

    suspend fun markShown(page: Page) {
        GlobalData.dataStore?.edit { it[key(page)] = true }
    }
}
