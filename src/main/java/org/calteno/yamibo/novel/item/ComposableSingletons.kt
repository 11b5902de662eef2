package org.calteno.yamibo.novel.item

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object ComposableSingletons {
    /**
     * FavoriteItemKt 的 Composable 函数单例
     * 包含收藏项相关的 Composable 函数
     */
    object FavoriteItemKt {
        /**
         * Kept as one shared lambda, so every use renders the same AutoCheckCapsule content.
         */
        internal val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit =
            @Composable {
                AutoCheckCapsule()
            }
    }
}
