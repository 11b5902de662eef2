/*
 * Maps each setting to a typed key in GlobalData.dataStore. read takes the current snapshot and
 * falls back to the default when the store is null or the key is unset. write starts an edit on an
 * IO scope and returns at once, so a read right after a save may still see the old value. The
 * callback getters are suspend functions that call the callback on the caller's coroutine before
 * returning. Reader settings are stored as one JSON string and rebuilt into ReaderSettings field
 * by field.
 */
package org.calteno.yamibo.novel.util

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.bean.ReaderSettings
import org.calteno.yamibo.novel.global.GlobalData

/**
 * App settings in the "cookies" DataStore. Getters read the stored value (or the default) and
 * hand it to the callback before they return; savers write in the background.
 */
object SettingsUtil {
    private val FAVORITE_COLLAPSE = booleanPreferencesKey("favorite_collapse")
    private val CUSTOM_DNS = booleanPreferencesKey("custom_dns")
    private val CLICK_TO_TOP = booleanPreferencesKey("click_to_top")
    private val AUTO_SIGN_IN = booleanPreferencesKey("auto_sign_in")
    private val AUTO_VERSION_UPDATE = booleanPreferencesKey("auto_version_update")
    private val AUTO_CLEAR_CACHE = booleanPreferencesKey("auto_clear_cache")
    private val DNS_OPTIMIZATION = booleanPreferencesKey("dns_optimization")
    private val DNS_OPTIMIZATION_MODE = stringPreferencesKey("dns_optimization_mode")
    private val CUSTOM_DNS_URL = stringPreferencesKey("custom_dns_url")
    private val DARK_MODE = booleanPreferencesKey("dark_mode")
    private val LANGUAGE_MODE = stringPreferencesKey("language_mode")
    private val READER_SETTINGS = stringPreferencesKey("reader_settings")

    private suspend fun <T> read(key: Preferences.Key<T>, default: T): T =
        GlobalData.dataStore?.data?.first()?.get(key) ?: default

    /**
     * Nothing is written when there is no DataStore. Each call launches its own coroutine, so two
     * quick writes to the same key have no guaranteed order.
     */
    internal fun <T> write(key: Preferences.Key<T>, value: T) {
        val store = GlobalData.dataStore ?: return
        CoroutineScope(Dispatchers.IO).launch { store.edit { it[key] = value } }
    }

    suspend fun getFavoriteCollapseMode(callback: (Boolean) -> Unit) = callback(read(FAVORITE_COLLAPSE, false))
    suspend fun getCustomDnsMode(callback: (Boolean) -> Unit) = callback(read(CUSTOM_DNS, false))
    /**
     * Click-to-top and auto version update default to on; every other boolean switch here defaults
     * to off.
     */
    suspend fun getClickToTopMode(callback: (Boolean) -> Unit) = callback(read(CLICK_TO_TOP, true))
    suspend fun getAutoSignInMode(callback: (Boolean) -> Unit) = callback(read(AUTO_SIGN_IN, false))
    suspend fun getDnsOptimizationEnabled(callback: (Boolean) -> Unit) = callback(read(DNS_OPTIMIZATION, false))
    suspend fun getDnsOptimizationMode(callback: (String) -> Unit) = callback(read(DNS_OPTIMIZATION_MODE, ""))
    suspend fun getCustomDnsUrl(callback: (String) -> Unit) = callback(read(CUSTOM_DNS_URL, ""))
    suspend fun getDarkMode(callback: (Boolean) -> Unit) = callback(read(DARK_MODE, false))
    suspend fun getAutoClearCacheMode(callback: (Boolean) -> Unit) = callback(read(AUTO_CLEAR_CACHE, false))
    suspend fun getAutoVersionUpdateMode(): Boolean = read(AUTO_VERSION_UPDATE, true)
    /**
     * The stored mode is normalized when read, so a missing or unknown value becomes "zh-hans".
     */
    suspend fun getLanguageMode(): String = LanguageModeUtil.normalize(read(LANGUAGE_MODE, "zh-hans"))

    fun saveAutoSignInMode(enabled: Boolean) = write(AUTO_SIGN_IN, enabled)
    fun saveAutoVersionUpdateMode(enabled: Boolean) = write(AUTO_VERSION_UPDATE, enabled)
    fun saveAutoClearCacheMode(enabled: Boolean) = write(AUTO_CLEAR_CACHE, enabled)
    fun saveDnsOptimizationEnabled(enabled: Boolean) = write(DNS_OPTIMIZATION, enabled)
    fun saveDarkMode(enabled: Boolean) = write(DARK_MODE, enabled)
    /**
     * The mode is normalized before saving, so the store only ever holds "zh-hans" or "zh-hant"
     * from this path.
     */
    fun saveLanguageMode(mode: String) = write(LANGUAGE_MODE, LanguageModeUtil.normalize(mode))

    /**
     * The reader's settings, handed to [onSuccess] on the main thread (null when none are stored);
     * [onError] when they can't be read.
     */
    fun getSettings(onSuccess: (ReaderSettings?) -> Unit, onError: () -> Unit) {
        // Runs on Main so both callbacks are called on the main thread; only the DataStore read
        // moves to IO.
        CoroutineScope(Dispatchers.Main).launch {
            // runCatching covers both the read and the JSON parse, so a malformed stored string
            // reaches onError. Blank or absent text gives null to onSuccess.
            val settings = runCatching {
                withContext(Dispatchers.IO) { read(READER_SETTINGS, "") }.takeIf { it.isNotBlank() }
                    ?.let { com.alibaba.fastjson2.JSON.parseObject(it) }
                    ?.let {
                        // Fields missing from the stored JSON read as 0 or false through
                        // fastjson2's value getters.
                        ReaderSettings(
                            it.getFloatValue("fontSizePx"), it.getFloatValue("lineHeightPx"), it.getFloatValue("paddingDp"),
                            it.getBooleanValue("loadImages"), it.getBooleanValue("isVerticalMode")
                        )
                    }
            }
            settings.onSuccess(onSuccess).onFailure { onError() }
        }
    }

    /**
     * The field names must match the ones getSettings reads, or those values come back as 0 or
     * false.
     */
    fun saveSettings(settings: ReaderSettings) = write(
        READER_SETTINGS,
        com.alibaba.fastjson2.JSONObject().fluentPut("fontSizePx", settings.fontSizePx)
            .fluentPut("lineHeightPx", settings.lineHeightPx).fluentPut("paddingDp", settings.paddingDp)
            .fluentPut("loadImages", settings.loadImages).fluentPut("isVerticalMode", settings.isVerticalMode)
            .toJSONString()
    )
}
