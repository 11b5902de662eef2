/*
 * Renders one reader Content item, either bare inside a vertical scrolling layout or as a full
 * page framed by a chapter-title header and a footer with the book title and page counter. Both
 * modes branch on the content type. IMG items are loaded with Coil, sending the app user agent
 * and, when one is present, the cookie collected from GlobalData. TEXT items become either a
 * refresh button or JustifiedText. Items of any type other than IMG or TEXT draw nothing in
 * vertical mode, and only the header and footer in paged mode.
 */
package org.calteno.yamibo.novel.ui.widget.reader

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import org.calteno.yamibo.novel.bean.Content
import org.calteno.yamibo.novel.bean.ContentType
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.util.reader.ValueUtil

/**
 * Lays out a single item; padding is used only as the paged-mode horizontal inset, currentPage and
 * pageCount appear only in the paged footer, and onRefresh runs only when the refresh button is
 * shown.
 */
@Composable
fun ContentViewer(
    data: Content,
    padding: Dp = 16.dp,
    lineHeight: TextUnit = 43.sp,
    fontSize: TextUnit = 24.sp,
    letterSpacing: TextUnit = 2.sp,
    currentPage: Int,
    pageCount: Int,
    nightMode: Boolean,
    backgroundColor: Color,
    isVerticalMode: Boolean = false,
    onRefresh: () -> Unit = {},
    bookTitle: String = "", // 书名
    typeface: Typeface = Typeface.DEFAULT
) {
    // Collected as Compose state, so a new cookie emission recomposes and rebuilds the image
    // request; until the flow emits, the blank initial value means no Cookie header is sent.
    val cookie by GlobalData.cookieFlow.collectAsState(initial = "")

    // Vertical mode draws only the item itself, with no background, header or footer, so each call
    // is one row of a longer scroll.
    if (isVerticalMode) {
        if (data.type == ContentType.IMG) {
            val context = LocalContext.current
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, which
            // halves bitmap memory for page images.
            val imageRequestBuilder = ImageRequest.Builder(context)
                .data(data.data)
                .crossfade(true)
                .addHeader("User-Agent", RequestConfig.UA)
                .bitmapConfig(Bitmap.Config.RGB_565)

            // The header is added only for a non-blank cookie, so an empty Cookie header is never
            // attached.
            if (cookie.isNotBlank()) {
                imageRequestBuilder.addHeader("Cookie", cookie)
            }

            // Fills the row width with 4dp above and below; the loading slot shows a spinner, the
            // error slot shows a message, and onError prints the throwable and logs the image URL.
            SubcomposeAsyncImage(
                model = imageRequestBuilder.build(),
                contentDescription = "Image Content",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 4.dp),
                loading = {
                    CircularProgressIndicator()
                },
                error = {
                    Text(text = "图片加载失败", color = MaterialTheme.colorScheme.error)
                },
                onError = {
                    it.result.throwable.printStackTrace()
                    Log.e("SubcomposeAsyncImage", data.data)
                }
            )

        } else if (data.type == ContentType.TEXT) {
            // "footer" in chapterTitle marks a footer item rather than a real title. A footer that
            // contains the loading text, or an item whose text is exactly the refresh text, shows
            // as a refresh button worded with that text. Any other wording falls through to normal
            // text.
            if ((data.chapterTitle == "footer" && data.data.contains("正在加载下一页")) || data.data == "刷新本页内容") {
                // 24dp of vertical padding around the centred button keeps it clear of the
                // neighbouring rows.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 24.dp, end = 0.dp, bottom = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Button(onClick = onRefresh) { Text(data.data) }
                }
            } else {
                // An empty string becomes a gap one third of the converted line height, which
                // separates paragraphs. Any other text is drawn as one justified line, with its
                // height fixed to lineHeight and the item's isParagraphEnd flag passed on.
                if (data.data.isEmpty())
                    Spacer(
                        Modifier
                            .height(ValueUtil.spToDp(lineHeight) / 3)
                    )
                else
                    JustifiedText(
                        data.data,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(ValueUtil.spToDp(lineHeight)),
                        fontSize,
                        lineHeight,
                        letterSpacing,
                        color = MaterialTheme.colorScheme.onBackground,
                        isVerticalMode = true,
                        typeface = typeface,
                        isParagraphEnd = data.isParagraphEnd
                    )
            }
        }
    } else {
        // Stacks a 24dp header, a body weighted to take the leftover height, and a footer that is
        // 87dp tall plus 1dp top and 7dp bottom padding (95dp in all). The body therefore gets the
        // screen height minus 119dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor), // 整体背景，顶部和底部共享
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部章节标题栏
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(24.dp) // 固定容器高度
                    .padding(horizontal = 16.dp), // 设置水平边距
                horizontalArrangement = Arrangement.Start, // 左对齐
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row keeps its 24dp height even when the title is hidden (null, blank or the
                // "footer" marker), so the body starts at the same place on every page.
                val title = data.chapterTitle
                if (!title.isNullOrBlank() && title != "footer") {
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth(0.75f)  // 动态宽度为父容器的75%
                            .padding(start = 1.dp, end = 4.dp, top = 4.dp, bottom = 0.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        textAlign = TextAlign.Start
                    )
                }
            }
            // 正文区域：撑开中间剩余空间
            if (data.type == ContentType.IMG) {
                // 图片
                val context = LocalContext.current
                // Builds the same request as the vertical branch; a header or bitmap change must
                // be made in both places to keep the modes consistent.
                val imageRequestBuilder = ImageRequest.Builder(context)
                    .data(data.data)
                    .crossfade(true)
                    .addHeader("User-Agent", RequestConfig.UA)
                    .bitmapConfig(Bitmap.Config.RGB_565)

                if (cookie.isNotBlank()) {
                    imageRequestBuilder.addHeader("Cookie", cookie)
                }

                // The weight confines the image to the body area between header and footer, inset
                // horizontally by padding.
                SubcomposeAsyncImage(
                    model = imageRequestBuilder.build(),
                    contentDescription = "Image Content",
                    modifier = Modifier
                        .weight(1f) // 占据中间正文部分的剩余空间
                        .fillMaxWidth()
                        .padding(horizontal = padding, vertical = 0.dp),
                    loading = {
                        CircularProgressIndicator()
                    },
                    error = {
                        Text(text = "图片加载失败", color = MaterialTheme.colorScheme.error)
                    },
                    onError = {
                        it.result.throwable.printStackTrace()
                        Log.e("SubcomposeAsyncImage", data.data)
                    }
                )

            } else if (data.type == ContentType.TEXT) {
                // “刷新”按钮的判断逻辑
                if ((data.chapterTitle == "footer" && data.data.contains("正在加载下一页")) || data.data == "刷新本页内容") {
                    // This uses the same refresh condition as vertical mode, but the button is
                    // centred within the whole weighted body area.
                    Box(
                        modifier = Modifier
                            .weight(1f) // 占据中间正文部分的剩余空间
                            .fillMaxWidth()
                            .padding(horizontal = padding, vertical = 0.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Button(onClick = onRefresh) { Text(data.data) }
                    }
                } else {
                    // In paged mode the whole page's text is laid out in the weighted body area
                    // instead of one line per item.
                    JustifiedText(
                        data.data,
                        modifier = Modifier
                            .weight(1f) // 将占据中间正文部分的剩余空间
                            .fillMaxWidth()
                            .padding(horizontal = padding, vertical = 0.dp),
                        fontSize,
                        lineHeight,
                        letterSpacing,
                        color = MaterialTheme.colorScheme.onBackground,
                        isVerticalMode = false,
                        typeface = typeface
                    )
                }
            }

            // 底部 footer 区：沉底显示
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, end = 20.dp, top = 1.dp, bottom = 7.dp)
                    .height(87.dp),
                horizontalArrangement = Arrangement.Start,    // 【文本左对齐】
                verticalAlignment = Alignment.Bottom         // 【底部对齐】
            ) {
                // Shown only when non-blank; it is capped at 55% of the row width and ellipsised
                // on one line, so a long title cannot push the page counter off screen.
                if (bookTitle.isNotBlank()) {
                    Text(
                        text = bookTitle,
                        modifier = Modifier
                            .fillMaxWidth(0.55f)  // 宽度为父容器的55%
                            .padding(start = 1.dp, end = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
                        fontSize = 10.sp,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        textAlign = TextAlign.Start
                    )
                }
                // The weighted spacer takes all remaining width, so the counter stays at the right
                // edge whether or not the book title is shown.
                Spacer(Modifier.weight(1f)) // 中间弹簧，把页码推到最右侧
                // Shows the values exactly as passed, with no offset; for example currentPage 3
                // and pageCount 12 render as "3/12".
                Text(
                    text = "$currentPage/$pageCount",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.9f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
