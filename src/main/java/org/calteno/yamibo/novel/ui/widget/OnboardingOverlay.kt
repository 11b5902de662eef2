/*
 * Shows a page's onboarding steps as a chain of dialogs, once per page. Visibility and the step
 * index are remembered per page, so a new page starts from hidden at step 0. An effect decides
 * whether to show the dialogs from the enabled flag, the step list and OnboardingUtil's record.
 * Finishing or skipping hides the dialog at once and records the page as shown in a coroutine.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.util.OnboardingUtil

/**
 * 页面的新手引导：[enabled] 且这一页还没引导过时，依次显示 [steps]；看完或跳过后记为已看过，不再显示。
 */
@Composable
fun OnboardingOverlay(page: OnboardingUtil.Page, steps: List<OnboardingStep>, enabled: Boolean) {
    var visible by remember(page) { mutableStateOf(false) }
    var index by remember(page) { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    // Reruns when page or enabled changes; an empty step list never becomes visible, which also
    // keeps steps from being indexed when it is empty.
    LaunchedEffect(page, enabled) {
        visible = enabled && steps.isNotEmpty() && !OnboardingUtil.isShown(page)
    }
    if (!visible) return
    // Dismissing the dialog and skipping both lead here as well, so leaving early counts as having
    // seen the page.
    val finish: () -> Unit = {
        visible = false
        scope.launch { OnboardingUtil.markShown(page) }
    }
    // The index is clamped in case the list gets shorter while the dialog is open.
    val step = steps[index.coerceIn(0, steps.lastIndex)]
    val isLast = index >= steps.lastIndex
    AlertDialog(
        onDismissRequest = finish,
        title = { Text(step.title) },
        text = { Text(step.body) },
        confirmButton = {
            TextButton(onClick = { if (isLast) finish() else index++ }) {
                // With 3 steps, index 0 shows "下一步 (1/3)"; at index 2 isLast holds, the button
                // reads "知道了" and the skip button is gone.
                Text(if (isLast) "知道了" else "下一步 (${index + 1}/${steps.size})")
            }
        },
        dismissButton = {
            if (!isLast) TextButton(onClick = finish) { Text("跳过") }
        }
    )
}
