/*
 * Renders the reader from state passed in by its caller. An outer focusable Box turns volume keys
 * into list scrolls or pager moves. An inner Box calls loadContent for the URL and the usable
 * screen size, then shows either an error column or the content in a LazyColumn or
 * HorizontalPager, first scrolled to its initial page and then faded in. Over the content it draws
 * the custom status bar while settings are hidden; while showSettings is true it draws a dim mask,
 * a top toolbar and the bottom settings bar instead. showSettings, lastVolKeyTime,
 * pendingReaderReturnJump and showImageWarning are caller-owned states written here, and the list
 * and pager states are shared with the caller's effects.
 */
package org.calteno.yamibo.novel.ui.page

import android.graphics.Typeface
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.R
import org.calteno.yamibo.novel.ui.state.ReaderState
import org.calteno.yamibo.novel.ui.vm.ReaderVM
import org.calteno.yamibo.novel.ui.widget.reader.CustomStatusBar
import org.calteno.yamibo.novel.util.reader.ReaderReturnBridge

/**
 * This holds the whole reader page: the volume-key handling, loading and error states, vertical
 * list or horizontal pager content, status bar and settings overlays. All state and callbacks come
 * in through the constructor, and invoke only renders them.
 */
internal class ReaderPageContent(
    private val screenCorner: Dp,
    private val finalBackground: Color,
    private val focusRequester: FocusRequester,
    private val isLoading: Boolean,
    private val scope: CoroutineScope,
    private val showSettings: MutableState<Boolean>,
    private val lastVolKeyTime: MutableLongState,
    private val lazyListState: LazyListState,
    private val pagerState: PagerState,
    private val smoothScrollAnimation: TweenSpec<Float>,
    private val uiState: State<ReaderState>,
    private val statusBarHeight: Dp,
    private val statusBarContentColor: Animatable<Color, AnimationVector4D>,
    private val onSettingsMaskClick: () -> Unit,
    private val onSetPageAction: (Int) -> Unit,
    private val onSetFontSizeAction: (TextUnit) -> Unit,
    private val onSetLineHeightAction: (TextUnit) -> Unit,
    private val onSetPaddingAction: (Dp) -> Unit,
    private val onShowChaptersAction: () -> Unit,
    private val onSetReadingModeAction: (Boolean) -> Unit,
    private val url: String,
    private val readerVM: ReaderVM,
    private val pendingReaderReturnJump: MutableState<ReaderReturnBridge.ReaderJump?>,
    private val hasRealContent: Boolean,
    private val headerAlpha: Animatable<Float, AnimationVector1D>,
    private val onVerticalBackgroundClick: () -> Unit,
    private val onRefreshAction: () -> Unit,
    private val currentTypeface: Typeface,
    private val bookTitle: State<String>,
    private val isExiting: MutableState<Boolean>,
    private val currentPageIndex: State<Int>,
    private val exitReader: () -> Unit,
    private val returnToOriginalPost: () -> Unit,
    private val currentChapterTitle: String,
    private val currentPercentage: State<Float>,
    private val showImageWarning: MutableState<Boolean>
) {

    // The remember calls inside keep their values across recompositions because invoke runs at the
    // same place in the caller's composition, even though a new ReaderPageContent is built each
    // time.
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke() {
                // focusRequester and focusable make this Box a focus target. onPreviewKeyEvent
                // only receives keys while this node or one of its children has focus. Only the
                // start-side corners are rounded.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(screenCorner, 0.dp, 0.dp, screenCorner))
                        .background(finalBackground)
                        .focusRequester(focusRequester)
                        .focusable()
                        .onPreviewKeyEvent { keyEvent ->
                            // 音量键翻页逻辑
                            if (isLoading) return@onPreviewKeyEvent false

                            // 处理音量键事件
                            if (keyEvent.key == Key.VolumeUp || keyEvent.key == Key.VolumeDown) {
                                // Only KeyDown and KeyUp of the volume keys are handled; any other
                                // event type returns false and passes on.
                                when (keyEvent.type) {
                                    KeyEventType.KeyDown -> {
                                        // Wall-clock milliseconds, compared with the time of the
                                        // last accepted press.
                                        val currentTime = System.currentTimeMillis()
                                        // 500ms 间隔控制，防误触
                                        if (currentTime - lastVolKeyTime.longValue < 500) {
                                            // A press inside the window is consumed without
                                            // scrolling and without updating the stored time. For
                                            // example, with the last accepted press at 10 000 and
                                            // this one at 10 300, the gap is 300, so nothing
                                            // moves. A held key's auto-repeats are thus limited to
                                            // one page turn per 500 ms.
                                            return@onPreviewKeyEvent true
                                        }
                                        // Only accepted presses move the start of the next 500 ms
                                        // window.
                                        lastVolKeyTime.longValue = currentTime

                                        // A volume page turn also closes the settings overlay.
                                        if (showSettings.value) showSettings.value = false

                                        // onPreviewKeyEvent cannot suspend, so the animated scroll
                                        // runs in a coroutine and the key is consumed right away.
                                        // The reading mode and the page bounds are read when the
                                        // coroutine runs.
                                        scope.launch {
                                            // The mode is read when the coroutine runs, not when
                                            // the key arrived.
                                            if (uiState.value.isVerticalMode) {
                                                // 垂直模式滚动
                                                val viewportSize = lazyListState.layoutInfo.viewportSize.height
                                                // 屏幕高度的 80%
                                                val delta = viewportSize * 0.8f
                                                // For example, a 2000 px viewport gives a delta of
                                                // 1600 px; VolumeUp scrolls back by that amount and
                                                // VolumeDown scrolls forward by it.
                                                if (keyEvent.key == Key.VolumeUp) {
                                                    lazyListState.animateScrollBy(
                                                        -delta,
                                                        smoothScrollAnimation
                                                    )
                                                } else {
                                                    lazyListState.animateScrollBy(
                                                        delta,
                                                        smoothScrollAnimation
                                                    )
                                                }
                                            } else {
                                                // 水平模式翻页
                                                if (keyEvent.key == Key.VolumeUp) {
                                                    // Computed from currentPage at the time the
                                                    // coroutine runs.
                                                    val prev = pagerState.currentPage - 1
                                                    // At the first page nothing moves, but the key is
                                                    // still consumed below, so the volume does not
                                                    // change.
                                                    if (prev >= 0) pagerState.animateScrollToPage(
                                                        prev,
                                                        animationSpec = smoothScrollAnimation
                                                    )
                                                } else {
                                                    // For example, with 40 pages at page 39, next is 40,
                                                    // which is not below 40, so the pager stays put.
                                                    val next = pagerState.currentPage + 1
                                                    // At the last page nothing moves, and the key is
                                                    // still consumed.
                                                    if (next < uiState.value.htmlList.size) pagerState.animateScrollToPage(
                                                        next,
                                                        animationSpec = smoothScrollAnimation
                                                    )
                                                }
                                            }
                                        }
                                        // Returning true from the preview pass stops the event
                                        // before it reaches the focused child or later handlers.
                                        return@onPreviewKeyEvent true // 拦截事件
                                    }

                                    // KeyUp is consumed here even when its KeyDown was swallowed
                                    // by the 500 ms check.
                                    KeyEventType.KeyUp -> {
                                        // 消耗 KeyUp 事件，防止系统 UI 调用
                                        return@onPreviewKeyEvent true
                                    }

                                    else -> return@onPreviewKeyEvent false
                                }
                            }

                            // Keys other than the volume keys pass on to normal handling.
                            return@onPreviewKeyEvent false
                        }
                ) {
                    // Fills the focus target; the status bar and the settings overlays are drawn
                    // after it as siblings, so they sit on top.
                    Box(modifier = Modifier.fillMaxSize()) {
                        // 内容是否已按当前屏幕尺寸加载完成
                        val isContentReady = remember(url) { mutableStateOf(false) }
                        // Reading the configuration makes a rotation or resize recompose here and
                        // restart the load effect with the new size.
                        val configuration = LocalConfiguration.current
                        // The width is used whole; only the height loses the status bar.
                        val screenWidth = configuration.screenWidthDp.dp
                        // The status bar height is removed because the content Box below is padded
                        // down by that amount.
                        val screenHeight = configuration.screenHeightDp.dp - statusBarHeight
                        // This re-runs when the URL or the usable screen size changes, for example
                        // on rotation, so the content is laid out again for the new size. The
                        // pending return jump is passed to the first load only and then cleared,
                        // so a later resize does not jump back to it. The ready flag is set only
                        // after loadContent returns.
                        LaunchedEffect(url, screenWidth, screenHeight) {
                            // 按可用屏幕尺寸加载内容，并处理待恢复的跳转位置
                            readerVM.loadContent(url, screenWidth, screenHeight, pendingReaderReturnJump.value)
                            pendingReaderReturnJump.value = null
                            // The flag is remembered per URL only, so after a resize it stays true
                            // and the old content stays visible while loadContent runs again; a
                            // new URL starts it at false.
                            isContentReady.value = true
                        }

                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = statusBarHeight)
                        ) {
                            // error UI（加载失败）
                            if (uiState.value.isError) {
                                // While isError is true this column replaces the content, whether
                                // or not the ready flag is set.
                                Column(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(horizontal = 32.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // Tinted with the theme's primary color and sized 48 dp.
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_error),
                                        contentDescription = "加载失败",
                                        modifier = Modifier.size(48.dp),
                                        tint = MaterialTheme.colorScheme.primary
                                    )
                                    Spacer(modifier = Modifier.height(16.dp))
                                    Text(
                                        text = "页面加载失败",
                                        fontSize = 18.sp,
                                        color = MaterialTheme.colorScheme.onBackground
                                    )
                                    // The detail line appears only when the state carries a
                                    // message.
                                    uiState.value.errorMessage?.let {
                                        Text(
                                            text = it,
                                            modifier = Modifier.padding(top = 8.dp),
                                            fontSize = 14.sp,
                                            color = MaterialTheme.colorScheme.onBackground
                                        )
                                    }
                                    Spacer(modifier = Modifier.height(24.dp))
                                    // Retrying goes through the view model alone; this composable
                                    // does not reset the ready flag.
                                    Button(onClick = { readerVM.retry() }) { Text("重试") }
                                }
                                // 已加载到内容（初次加载完成）
                            } else if (isContentReady.value) {
                                // When the load has finished but the page list is empty, this Box
                                // draws nothing under the status bar.
                                if (hasRealContent) {
                                    // Any change to the view, initial page, reading mode or page
                                    // count gives a new key, for example "2_5_true_40" becoming
                                    // "2_5_false_40". That re-runs the positioning effect and
                                    // hides the content until the effect finishes.
                                    val contentKey = "${uiState.value.currentView}_${uiState.value.initPage}_${uiState.value.isVerticalMode}_${uiState.value.htmlList.size}"
                                    // 已完成定位并可显示的内容标识
                                    val displayedContentKey = remember { mutableStateOf<String?>(null) }
                                    LaunchedEffect(contentKey, hasRealContent) {
                                        if (!hasRealContent) return@LaunchedEffect
                                        // 先跳转到初始位置，再显示内容
                                        val initPage = uiState.value.initPage
                                        // initPage is read from the current state when the effect
                                        // runs, not captured from the key.
                                        if (uiState.value.isVerticalMode) {
                                            // The title item takes list index 0 ahead of the
                                            // paragraphs, so this index counts that item as well.
                                            lazyListState.scrollToItem(initPage)
                                            // Reported as the jump effects do: the list may stop short of
                                            // initPage (near the end), and its own reports would never match it.
                                            readerVM.onVerticalPageSettled(initPage)
                                        } else {
                                            // The caller's snapshotFlow on pagerState.currentPage
                                            // sees this jump as well.
                                            pagerState.scrollToPage(initPage)
                                        }
                                        // This is set only after the scroll to initPage, so the
                                        // 150 ms fade-in starts at the restored position and not
                                        // at the old one.
                                        displayedContentKey.value = contentKey
                                    }

                                    // 内容切换后淡入
                                    val contentAlpha = animateFloatAsState(
                                        targetValue = if (displayedContentKey.value == contentKey) 1f else 0f,
                                        animationSpec = tween(durationMillis = 150),
                                        label = "contentAlphaFadeIn"
                                    )

                                    // The alpha is read inside the graphicsLayer lambda, so each
                                    // fade step only redraws the layer and does not recompose the
                                    // list or pager.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .graphicsLayer { alpha = contentAlpha.value }
                                    ) {
                                        // 垂直模式
                                        if (uiState.value.isVerticalMode) {
                                            // clickable comes before padding, so taps in the side
                                            // padding also count as background taps.
                                            LazyColumn(
                                                state = lazyListState,
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .clickable(
                                                        interactionSource = remember { MutableInteractionSource() },
                                                        indication = null
                                                    ) { onVerticalBackgroundClick() } // <-- 点击容器背景触发
                                                    .padding(horizontal = uiState.value.padding)
                                            ) {
                                                // 书名
                                                item(key = -1) {
                                                    // The title block fills the width and swallows taps,
                                                    // so only taps outside it reach the list's
                                                    // background handler.
                                                    Column(
                                                        modifier = Modifier
                                                            .fillMaxWidth()
                                                            .clickable(
                                                                interactionSource = remember { MutableInteractionSource() },
                                                                indication = null
                                                            ) { }, // 空 clickable，阻止书名区域点击穿透
                                                        horizontalAlignment = Alignment.CenterHorizontally
                                                    ) {
                                                        // 48 dp of space above the title, matched by the
                                                        // spacer below it.
                                                        Spacer(
                                                            modifier = Modifier
                                                                .fillMaxWidth()
                                                                .height(48.dp)
                                                        )
                                                        // The title uses the reader font size, so it scales
                                                        // with the text setting.
                                                        Text(
                                                            text = bookTitle.value,
                                                            style = MaterialTheme.typography.headlineLarge.copy(
                                                                fontWeight = FontWeight.ExtraBold,
                                                                fontSize = uiState.value.fontSize.value.sp
                                                            ),
                                                            color = MaterialTheme.colorScheme.onBackground,
                                                            textAlign = TextAlign.Center,
                                                            modifier = Modifier.padding(horizontal = 24.dp)
                                                        )
                                                        // 48 dp below the title before the first paragraph.
                                                        Spacer(
                                                            modifier = Modifier
                                                                .fillMaxWidth()
                                                                .height(48.dp)
                                                        )
                                                    }
                                                }

                                                // 所有段落
                                                ReaderListContent(uiState, finalBackground, onRefreshAction, currentTypeface, bookTitle)(this)
                                            }
                                            // 水平模式
                                        } else {
                                            // Swiping stays enabled, and the tap zones below add
                                            // tap paging on top of it.
                                            HorizontalPager(
                                                state = pagerState,
                                                modifier = Modifier
                                                    .fillMaxSize()
                                                    .pointerInput(Unit) {
                                                        // The page is split into thirds by width. On a 1080
                                                        // px page, taps below 360 go back a page, taps above
                                                        // 720 go forward, and taps from 360 to 720 toggle
                                                        // the settings. There is no bounds check here;
                                                        // PagerState coerces the target into its page range.
                                                        // The state is read through .value, so the Unit key
                                                        // still sees current values.
                                                        detectTapGestures { offset ->
                                                            // 退出过程中不响应点击
                                                            if (isExiting.value) return@detectTapGestures
                                                            // This is the pointer-input node's size in pixels,
                                                            // the same unit as offset.
                                                            val width = size.width
                                                            // Only horizontal mode has these three zones; in
                                                            // vertical mode background taps go to
                                                            // onVerticalBackgroundClick instead.
                                                            when {
                                                                offset.x < width / 3f -> scope.launch {
                                                                    // currentPage is read at tap time, so quick taps
                                                                    // step from wherever the pager is at that moment.
                                                                    pagerState.animateScrollToPage(
                                                                        pagerState.currentPage - 1,
                                                                        animationSpec = smoothScrollAnimation
                                                                    )
                                                                }

                                                                offset.x > width * 2f / 3f -> scope.launch {
                                                                    // At the last page the target is one past the end
                                                                    // and is coerced like the backward case.
                                                                    pagerState.animateScrollToPage(
                                                                        pagerState.currentPage + 1,
                                                                        animationSpec = smoothScrollAnimation
                                                                    )
                                                                }

                                                                else -> showSettings.value = !showSettings.value
                                                            }
                                                        }
                                                    },
                                                userScrollEnabled = true,
                                                pageContent = { page ->
                                                    ReaderPagerItem(page, uiState, bookTitle, finalBackground, onRefreshAction, currentTypeface, readerVM, pagerState, scope)
                                                }
                                            )
                                        }
                                    }
                                    // vertical mode header
                                    if (uiState.value.isVerticalMode) {
                                        // 当工具栏显示时保持完全不透明
                                        val displayAlpha = if (showSettings.value) 1f else headerAlpha.value
                                        // The total is the page count, while the chapter shown is
                                        // currentPageIndex plus one, so index 0 appears as 1.
                                        val realTotalChapters = uiState.value.htmlList.size
                                        // The header uses the same horizontal padding as the list,
                                        // so it lines up with the text.
                                        VerticalModeHeader(
                                            chapter = currentPageIndex.value + 1,
                                            total = realTotalChapters,
                                            bgColor = finalBackground,
                                            paddingHorizontal = uiState.value.padding,
                                            alpha = displayAlpha
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // 自定义状态栏
                    if (!showSettings.value) {
                        // Hidden while settings are open, because the toolbar takes that space; it
                        // occupies the statusBarHeight strip that the content Box leaves free with
                        // its top padding, and it shows no title.
                        CustomStatusBar(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(statusBarHeight)
                                .align(Alignment.TopCenter),
                            statusBarHeight = statusBarHeight,
                            backgroundColor = finalBackground,
                            contentColor = statusBarContentColor.value,
                            title = ""
                        )
                    }

                    // Children of a Box are drawn in order, so this mask sits under the toolbar
                    // and the settings bar. It catches taps everywhere else and closes the
                    // settings through onSettingsMaskClick.
                    if (showSettings.value) {
                        Box(modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Color.Black.copy(
                                    alpha = 0.2f
                                )
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // The caller's action also receives settingsOnOpen and the current
                                // page index, along with showSettings.
                                onSettingsMaskClick()
                            })
                    }
                    // The toolbar comes after the mask, so it is drawn above it and its buttons
                    // get the taps.
                    if (showSettings.value) {
                        Surface(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .fillMaxWidth(),
                            color = MaterialTheme.colorScheme.surface,
                            shadowElevation = 8.dp
                        ) {
                            // The extra top padding puts the buttons below the status bar strip,
                            // while the Surface color fills the strip behind them.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp, vertical = 16.dp)
                                    .padding(top = statusBarHeight),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The same exit action the back press uses when neither the drawer
                                // nor the settings are open.
                                IconButton(onClick = exitReader) {
                                    Icon(
                                        Icons.AutoMirrored.Filled.ArrowBack,
                                        contentDescription = "返回"
                                    )
                                }
                                Column(modifier = Modifier.weight(1f)) {
                                    // A title wider than the row scrolls without end after a
                                    // one-second delay, with 32 dp between repeats.
                                    Text(
                                        text = bookTitle.value,
                                        modifier = Modifier
                                            .basicMarquee(
                                                iterations = Int.MAX_VALUE,
                                                initialDelayMillis = 1000,
                                                spacing = MarqueeSpacing(32.dp)
                                            ),
                                        style = MaterialTheme.typography.titleMedium.copy(
                                            fontWeight = FontWeight.Bold
                                        ),
                                        maxLines = 1
                                    )
                                    // The caller computes this and gives an empty string on a
                                    // "footer" page.
                                    Text(
                                        text = currentChapterTitle,
                                        style = MaterialTheme.typography.bodySmall,
                                        maxLines = 1
                                    )
                                }
                                // '回到原帖'按钮
                                IconButton(onClick = returnToOriginalPost) {
                                    // Goes to the thread's original post through the caller's
                                    // action.
                                    Icon(
                                        Icons.Filled.Language,
                                        contentDescription = "回到原帖"
                                    )
                                }
                            }
                        }
                    }
                    // Aligned to the bottom and drawn after the mask, so it sits above it.
                    if (showSettings.value) {
                        // currentPage takes the read percentage, not a page index; totalPages is
                        // the page count.
                        ReaderSettingsBar(uiState = uiState.value,
                            currentPage = currentPercentage.value,
                            totalPages = uiState.value.htmlList.size,
                            currentChapterIndex = currentPageIndex.value,
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.BottomCenter)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            onPageChange = onSetPageAction,
                            onFontSizeChange = onSetFontSizeAction,
                            onLineHeightChange = onSetLineHeightAction,
                            onPaddingChange = onSetPaddingAction,
                            onChapterClick = onShowChaptersAction,
                            onReadingModeChange = onSetReadingModeAction,
                            onImageScalingChange = { enabled ->
                                // 开启图片缩放前先弹出提示
                                if (enabled && !uiState.value.enableImageScaling) {
                                    // Only a switch from off to on goes through the warning
                                    // dialog; the view model is not called here, and the dialog's
                                    // buttons take over.
                                    showImageWarning.value = true
                                } else {
                                    // Turning scaling off, or any call while it is already on,
                                    // goes straight to the view model, for example enabled = false
                                    // calls setImageScaling(false).
                                    readerVM.setImageScaling(enabled)
                                }
                            })
                    }
                }
    }
}
