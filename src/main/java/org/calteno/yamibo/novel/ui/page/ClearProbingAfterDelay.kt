/*
 * After a 300 ms pause, resets the shared probing URL and job to null.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun clearProbingAfterDelay(
    probingUrl: MutableState<String?>,
    probingJob: MutableState<Job?>
) {
    delay(300)
    probingUrl.value = null
    probingJob.value = null
}
