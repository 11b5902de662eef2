/*
 * Builds the body of one favourite's action menu: a header with the title and description lines,
 * then buttons that each send one operation on the tapped Favorite to FavoriteVM or to a caller
 * callback. The menu closes when null is written into itemActionTarget. Some buttons do this at
 * tap time; others wait until the VM callback reports back. Unpinning also sets keepTopAfterUnpin,
 * and every pin toggle scrolls the list to its top. The delete button does not delete anything: it
 * only sets singleDeleteTarget, and whatever watches that state carries out the confirmation.
 */
package org.calteno.yamibo.novel.ui.page

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.calteno.yamibo.novel.bean.Favorite
import org.calteno.yamibo.novel.bean.MangaUpdateCheckProfile
import org.calteno.yamibo.novel.ui.vm.FavoriteVM
import org.calteno.yamibo.novel.ui.widget.YamiboToast

/**
 * 收藏项操作菜单列内容
 * 显示固定/修改类型/漫画配置/删除等操作
 *
 * @param target 被点击的收藏项
 * @param typeDescriptionLines 类型描述行列表
 * @param favoriteVM FavoriteVM 实例，用于执行收藏操作
 * @param coroutineScope 协程作用域，用于 LazyList 滚动
 * @param keepTopAfterUnpin 取消固定后保持置顶的标志
 * @param itemActionTarget 当前操作目标收藏项（设置为 null 关闭菜单）
 * @param lazyListState LazyListState 实例，用于控制列表滚动
 * @param context Android Context，用于 Toast 等
 * @param mangaCheckMap 漫画更新检查信息映射
 * @param openMangaConfig 打开漫画更新配置页的回调
 * @param singleDeleteTarget 单个删除目标状态（用于触发删除操作）
 */
@Composable
internal fun FavoriteItemColumnContent(
    target: Favorite,
    typeDescriptionLines: List<String>,
    favoriteVM: FavoriteVM,
    coroutineScope: CoroutineScope,
    keepTopAfterUnpin: MutableState<Boolean>,
    itemActionTarget: MutableState<Favorite?>,
    lazyListState: LazyListState,
    context: Context,
    mangaCheckMap: Map<String, MangaUpdateCheckProfile>,
    openMangaConfig: (Favorite) -> Unit,
    singleDeleteTarget: MutableState<Favorite?>
) {
    // Column padding adds to each child's own 12.dp, so header text and button labels (via
    // contentPadding) all sit 24.dp from the menu edge.
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Long titles are cut at two lines with an ellipsis so the header cannot push the action
        // buttons far down.
        Text(
            text = target.title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        // Each entry becomes one small secondary-colour line. An empty list renders nothing
        // between the title and the divider.
        typeDescriptionLines.forEach { line ->
            Text(
                text = line,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp)
            )
        }
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )

        // 固定阅读打开点
        val isPinned = target.pinAnchorUrl != null
        // isPinned is read at composition, before togglePin runs, so inside the callback it still
        // describes the old state: true means this tap has just unpinned the item.
        TextButton(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            onClick = {
                favoriteVM.togglePin(target) {
                    if (isPinned) {
                        // keepTopAfterUnpin is raised only on unpin. A new pin leaves it
                        // untouched.
                        keepTopAfterUnpin.value = true
                    }
                    // Here the menu closes only once togglePin calls back, not at the moment of
                    // the tap.
                    itemActionTarget.value = null
                    // animateScrollToItem suspends, so it is launched in the supplied coroutine
                    // scope rather than called from the plain callback.
                    coroutineScope.launch {
                        lazyListState.animateScrollToItem(0)
                    }
                }
            },
            content = {
                Text(if (isPinned) "取消固定阅读打开点" else "固定阅读打开点")
            }
        )

        // 选择漫画/小说类型（仅未识别类型时显示）
        if (target.type == 0) {
            // This type-selection group shows only while type is 0. Any other type goes straight
            // from the pin button to the manga-config button.
            Text(
                "\u9009\u62e9\u7c7b\u578b",
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
            )
            // The novel button passes 1 to setMangaType and the manga button below passes 2. Both
            // close the menu and show the VM's message only after the VM calls back.
            TextButton(
                onClick = {
                    favoriteVM.setMangaType(target.id, 1) { msg ->
                        itemActionTarget.value = null
                        // The result message appears as a short platform Toast rather than through
                        // YamiboToast.
                        android.widget.Toast.makeText(
                            context,
                            msg,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) { Text("标为小说") }
            TextButton(
                onClick = {
                    favoriteVM.setMangaType(target.id, 2) { msg ->
                        itemActionTarget.value = null
                        android.widget.Toast.makeText(
                            context,
                            msg,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) { Text("转视为漫画") }
            // Toggling the update check closes the menu in its callback but shows no message.
            TextButton(
                onClick = {
                    favoriteVM.toggleMangaUpdateCheck(target) {
                        itemActionTarget.value = null
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) { Text("开启/取消更新检查") }
            // This divider closes the group that only untyped items get.
            HorizontalDivider(modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
        }

        // 漫画更新配置
        TextButton(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            onClick = {
                itemActionTarget.value = null
                openMangaConfig(target)
            },
            content = {
                Text("用漫画配置打开")
            }
        )

        // 清除缓存
        TextButton(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            onClick = {
                itemActionTarget.value = null
                favoriteVM.clearCache(target) { message ->
                    YamiboToast.show(context, message)
                }
            },
            content = {
                Text("清除缓存")
            }
        )

        // 从收藏删除
        TextButton(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.error
            ),
            onClick = {
                itemActionTarget.value = null
                singleDeleteTarget.value = target
            },
            content = { Text("从收藏删除") }
        )
    }
}
