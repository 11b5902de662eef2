package org.calteno.yamibo.novel.item

/**
 * 收藏项处理状态枚举
 * 定义收藏项的检查和更新状态
 */
enum class HandleStatus {
    /** 正在检查 */
    CHECKING,

    /** 已更新 */
    UPDATED
}
