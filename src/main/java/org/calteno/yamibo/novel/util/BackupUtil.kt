/*
 * Export reads the current DataStore preferences and writes each supported value into
 * preferences.json as a {name, type, value} entry. It zips that file with a format manifest and
 * every top-level file of the manga_directories folder. Import reads the whole zip into memory and
 * refuses it unless the manifest's format matches. It then replaces every preference except the
 * login keys and rewrites the manga_directories folder. Both return a Result that holds any thrown
 * error; restartApp then starts a fresh process that reads the restored data.
 */
package org.calteno.yamibo.novel.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.calteno.yamibo.novel.MainActivity
import org.calteno.yamibo.novel.global.GlobalData

/**
 * Backup of the app's stored data as a zip: the DataStore settings (favorites and their order,
 * reading progress, history, blacklist, all settings; not the login) and the manga directories.
 * The page and image caches stay out.
 */
object BackupUtil {
    private const val MANIFEST = "backup.json"
    private const val PREFERENCES = "preferences.json"
    /**
     * The trailing slash makes this the folder path used for the entry names in export and for the
     * prefix match in import.
     */
    private const val DIRECTORIES = "manga_directories/"
    /**
     * Export writes this value into the manifest, and import rejects any zip whose manifest does
     * not carry it.
     */
    private const val FORMAT = "300wenxue-backup"

    /** The login and the account stay with the device. */
    private val notBackedUp = setOf("cookie", "current_uid")

    /**
     * Uses the device's time zone to the second, with Locale.ROOT so the digits stay ASCII.
     */
    fun suggestedFileName(): String =
        "300wenxue-backup-" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(Date()) + ".zip"

    private fun directoriesDir(context: Context) = File(context.applicationContext.filesDir, "manga_directories")

    suspend fun exportBackup(context: Context, uri: Uri): Result<Unit> = runCatching {
        val prefs = GlobalData.dataStore?.data?.first()?.asMap().orEmpty()
        val entries = JSONArray()
        prefs.forEach { (key, value) ->
            if (key.name in notBackedUp) return@forEach
            // Values of any other type are skipped. A string set is tagged stringSet, written as a
            // JSON array, and turned back into strings on import.
            val type = when (value) {
                is Boolean -> "boolean"; is Int -> "int"; is Long -> "long"; is Float -> "float"
                is Double -> "double"; is String -> "string"; is Set<*> -> "stringSet"; else -> return@forEach
            }
            entries.add(JSONObject().fluentPut("name", key.name).fluentPut("type", type).fluentPut("value", value))
        }
        withContext(Dispatchers.IO) {
            // A null stream from the resolver becomes an error, which runCatching returns as a
            // failed Result.
            val out = context.contentResolver.openOutputStream(uri) ?: error("无法写入文件")
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry(MANIFEST))
                zip.write(JSONObject().fluentPut("format", FORMAT).fluentPut("version", 1).toJSONString().toByteArray())
                zip.putNextEntry(ZipEntry(PREFERENCES))
                zip.write(entries.toJSONString().toByteArray())
                // Only plain files directly in the folder are stored; subfolders are left out. A
                // missing folder gives null and so no entries.
                directoriesDir(context).listFiles()?.filter { it.isFile }?.forEach { file ->
                    zip.putNextEntry(ZipEntry(DIRECTORIES + file.name))
                    zip.write(file.readBytes())
                }
            }
        }
    }

    suspend fun importBackup(context: Context, uri: Uri): Result<Unit> = runCatching {
        val files = withContext(Dispatchers.IO) {
            val input = context.contentResolver.openInputStream(uri) ?: error("无法读取文件")
            val read = LinkedHashMap<String, ByteArray>()
            ZipInputStream(input).use { zip ->
                generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { read[it.name] = zip.readBytes() }
            }
            read
        }
        // A missing or unparsable manifest gives null, which fails the format check just like a
        // wrong format.
        val manifest = files[MANIFEST]?.let { runCatching { JSON.parseObject(String(it)) }.getOrNull() }
        if (manifest?.getString("format") != FORMAT) error("不是有效的备份文件")
        val entries = JSON.parseArray(String(files[PREFERENCES] ?: error("不是有效的备份文件")))
        GlobalData.dataStore?.edit { prefs ->
            prefs.asMap().keys.filter { it.name !in notBackedUp }.forEach { prefs.remove(it) }
            entries.filterIsInstance<JSONObject>().forEach { e ->
                val name = e.getString("name")
                if (name in notBackedUp) return@forEach
                // An entry with an unknown type tag is dropped without error.
                when (e.getString("type")) {
                    "boolean" -> prefs[booleanPreferencesKey(name)] = e.getBooleanValue("value")
                    "int" -> prefs[intPreferencesKey(name)] = e.getIntValue("value")
                    "long" -> prefs[longPreferencesKey(name)] = e.getLongValue("value")
                    "float" -> prefs[floatPreferencesKey(name)] = e.getFloatValue("value")
                    "double" -> prefs[doublePreferencesKey(name)] = e.getDoubleValue("value")
                    "string" -> prefs[stringPreferencesKey(name)] = e.getString("value")
                    "stringSet" -> prefs[stringSetPreferencesKey(name)] =
                        e.getJSONArray("value").map { it.toString() }.toSet()
                }
            }
        }
        withContext(Dispatchers.IO) {
            val dir = directoriesDir(context)
            // The folder is emptied first, so files that are not in the backup disappear. Each
            // file is then written under the last segment of its path, so
            // "manga_directories/a/b.json" becomes "b.json".
            dir.deleteRecursively()
            dir.mkdirs()
            files.filterKeys { it.startsWith(DIRECTORIES) }.forEach { (name, bytes) ->
                File(dir, name.removePrefix(DIRECTORIES).substringAfterLast('/')).writeBytes(bytes)
            }
        }
    }

    /** Starts the app anew in a fresh process, so everything is read from the restored data. */
    fun restartApp(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        (context as? Activity)?.finishAffinity()
        // Ending this process means nothing held in memory, such as GlobalData, carries over into
        // the started activity.
        Process.killProcess(Process.myPid())
    }
}
