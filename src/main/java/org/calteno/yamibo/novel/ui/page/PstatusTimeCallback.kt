/*
 * Decodes the JSON-encoded value that WebView passes back from evaluateJavascript and resumes the
 * waiting coroutine with it, using an empty string for non-string or null results.
 */
package org.calteno.yamibo.novel.ui.page

import android.webkit.ValueCallback
import com.alibaba.fastjson2.JSON
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PstatusTimeCallback(
    private val cont: CancellableContinuation<String>
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        cont.resume(
            try {
                (JSON.parse(value) as? String) ?: ""
            } catch (e: Exception) {
                value?.trim('"') ?: ""
            }
        )
    }
}
