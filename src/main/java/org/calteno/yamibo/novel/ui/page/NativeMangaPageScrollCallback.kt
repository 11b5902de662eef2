package org.calteno.yamibo.novel.ui.page

/**
 * 把 `executeScroll` 包成一个回调：收到页索引时调 [executeScroll] 滚动到该页。
 */
fun scrollCallback(executeScroll: (Int) -> Unit): (Int) -> Unit {
    // Forwards the index unchanged.
    return { index -> executeScroll(index) }
}
