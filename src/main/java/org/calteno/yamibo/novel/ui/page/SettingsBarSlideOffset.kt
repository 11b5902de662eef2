package org.calteno.yamibo.novel.ui.page

// 固定返回 30，忽略传入的尺寸
internal val settingsBarSlideOffset: (Int) -> Int = { 30 }
