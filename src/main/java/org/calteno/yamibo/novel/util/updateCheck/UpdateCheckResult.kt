/*
 * The three outcomes a single update check can report: updated, no update or failure.
 */
package org.calteno.yamibo.novel.util.updateCheck

/** 一次更新检查的结果。 */
enum class UpdateCheckResult {
    UPDATED,
    NO_UPDATE,
    FAILURE,
}
