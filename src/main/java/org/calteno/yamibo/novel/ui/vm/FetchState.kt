package org.calteno.yamibo.novel.ui.vm

/**
 * Tells whether an update run is in progress, and which kind.
 */
enum class FetchState {
    IDLE,           // 空闲
    BACKGROUND,     // 正在后台更新
    MANUAL          // 正在手动操作
}
