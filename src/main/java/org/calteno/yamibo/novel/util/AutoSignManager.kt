/*
 * Signs the logged-in account in on the forum's daily sign-in page, at most once per calendar day
 * in Asia/Shanghai time. A success is stored in DataStore as the uid and the day joined by "|", so
 * another account or a new day needs signing again. An in-memory counter allows
 * MAX_ATTEMPTS_PER_DAY attempts a day unless forceRetryTodaySign is set, and it starts again with
 * each new process. An attempt fetches the page, reads its formhash, and requests the page again
 * with sign=<formhash>.
 */
package org.calteno.yamibo.novel.util

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.module.YamiboRetrofit
import org.calteno.yamibo.novel.ui.widget.YamiboToast

/** What started a sign-in attempt. */
enum class SignTrigger { LAUNCH, RESUME, LOGIN, MANUAL }

/**
 * The forum's daily sign-in: at most once a day per account, with a small number of automatic
 * attempts a day.
 */
object AutoSignManager {
    private val SIGN_RECORD = stringPreferencesKey("sign_record")
    private const val SIGN_PAGE = "plugin.php?id=yamibo_sign&mobile=2"
    private const val MAX_ATTEMPTS_PER_DAY = 3

    /** The forum's "signed today" text, in either script. */
    private val signedText = Regex("今日已[签簽]到")

    /**
     * This starts empty, which never equals today(), so the first needsSignIn call resets the
     * counter.
     */
    private var quotaDay = ""
    private var attempts = 0

    /**
     * The date uses the Asia/Shanghai zone, whatever the device's zone is, so the day turns over
     * at midnight there.
     */
    internal fun today(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date())

    private suspend fun signedToday(): Boolean =
        GlobalData.dataStore?.data?.first()?.get(SIGN_RECORD) == "${GlobalData.currentUid}|${today()}"

    private suspend fun recordSigned() {
        GlobalData.dataStore?.edit { it[SIGN_RECORD] = "${GlobalData.currentUid}|${today()}" }
    }

    /**
     * Returns false when logged out or already signed today. Otherwise it rolls the counter over
     * on a new day and allows an attempt while fewer than 3 have been made: 2 attempts gives true,
     * 3 gives false.
     */
    suspend fun needsSignIn(trigger: SignTrigger): Boolean {
        if (!AccountSyncManager.isLoggedIn(GlobalData.currentCookie) || signedToday()) return false
        if (quotaDay != today()) resetQuota()
        return attempts < MAX_ATTEMPTS_PER_DAY
    }

    fun resetQuota() {
        quotaDay = today()
        attempts = 0
    }

    suspend fun checkAndSignIfNeeded(
        context: Context,
        trigger: SignTrigger = SignTrigger.MANUAL,
        forceRetryTodaySign: Boolean = false,
    ) {
        if (!forceRetryTodaySign && !needsSignIn(trigger)) return
        // Login is checked again here because forceRetryTodaySign skips needsSignIn and the login
        // check inside it.
        if (!AccountSyncManager.isLoggedIn(GlobalData.currentCookie)) return
        // The counter goes up before any network call, so a failed fetch still uses one of the
        // day's attempts.
        attempts++
        val page = runCatching { YamiboRetrofit.getText(SIGN_PAGE) }.getOrNull() ?: return
        // When the page already shows the signed-today text, only the record is written and no
        // toast is shown.
        if (signedText.containsMatchIn(page)) {
            recordSigned()
            return
        }
        // If the page has no formhash, or a fetch fails, the attempt ends silently with no toast.
        val formhash = Regex("""name="formhash" value="(\w+)"""").find(page)?.groupValues?.get(1) ?: return
        val answer = runCatching { YamiboRetrofit.getText("$SIGN_PAGE&sign=$formhash") }.getOrNull() ?: return
        if (answer.contains("签到成功") || answer.contains("簽到成功") || signedText.containsMatchIn(answer)) {
            recordSigned()
            YamiboToast.show(context, "签到成功")
        } else {
            YamiboToast.show(context, "签到失败")
        }
    }
}
