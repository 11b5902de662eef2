package org.calteno.yamibo.novel.util

import com.alibaba.fastjson2.JSON
import org.calteno.yamibo.novel.util.theme.DARK_MODE_CSS_RULES_CLASSIC

/**
 * The scripts and style sheets the app runs in the forum pages of its WebViews.
 * Element ids the scripts add: "yamibo-hide" (forum chrome hidden in the app's pages),
 * "yamibo-theme" (the theme CSS) and "yamibo-transition" (the fade while a manga opens).
 */
object PageJsScripts {
    /** Name of the NativeMangaJSInterface bridge in the WebViews that run [MANGA_BOOTSTRAP_JS]. */
    const val NATIVE_MANGA_BRIDGE = "NativeMangaBridge"

    /** CSS width (px) of the forum's desktop template (Discuz's #wp). */
    private const val DESKTOP_WIDTH = 960

    /** The forum's own footer and "back to top" buttons, which the app's pages replace. */
    private const val HIDE_CSS = "#ft,.footer,.scrolltop,#scrolltop{display:none!important}"

    /**
     * A member's DIY space (个人主页/日志/相册: home.php?mod=space without do, or do=index|home|blog|album)
     * keeps its own colours: no theme CSS there.
     */
    private const val MEMBER_SPACE_PATTERN =
        """home\.php\?(?=.*\bmod=space\b)(?!.*\bdo=(?!(?:index|home|blog|album)\b))"""
    private val memberSpaceRegex = Regex(MEMBER_SPACE_PATTERN)

    private val darkCssClassic: String by lazy { DARK_MODE_CSS_RULES_CLASSIC.joinToString("\n") }

    private fun js(s: String): String = JSON.toJSONString(s)

    /** Puts [css] into the page as the style element [id] (replacing its text when it is there). */
    private fun styleJs(id: String, css: String): String =
        "(function(){var d=document,s=d.getElementById('$id');if(!s){s=d.createElement('style');s.id='$id';" +
            "(d.head||d.documentElement).appendChild(s);}s.textContent=${js(css)};})();"

    /** Hides the forum chrome; run when a page starts and again when it shows. */
    val OTHER_WEB_HIDE_COMMAND: String = styleJs("yamibo-hide", HIDE_CSS)

    /** Removes the fade that [MANGA_BOOTSTRAP_JS] sets while the native manga reader opens. */
    const val REMOVE_TRANSITION_STYLE_JS: String =
        "(function(){var s=document.getElementById('yamibo-transition');if(s)s.remove();})();"

    /** Run once a page's content shows: the chrome hidden in the new document, no fade left over. */
    val OTHER_COMMIT_BOOTSTRAP_JS: String = OTHER_WEB_HIDE_COMMAND + REMOVE_TRANSITION_STYLE_JS

    /** [OTHER_WEB_HIDE_COMMAND] as a URL for WebView.loadUrl. */
    val MANGA_WEB_HIDE_COMMAND: String = "javascript:$OTHER_WEB_HIDE_COMMAND"

    /**
     * The manga pages' bootstrap: a tap on an image of a post opens the native manga reader through
     * the [NATIVE_MANGA_BRIDGE] bridge (openNativeManga(the post images' URLs joined by "|||", the
     * tapped one's index, the thread title)), with the page faded meanwhile.
     */
    val MANGA_BOOTSTRAP_JS: String = OTHER_COMMIT_BOOTSTRAP_JS +
        "(function(){if(window.__yamiboManga)return;window.__yamiboManga=1;" +
        "document.addEventListener('click',function(e){var b=window.$NATIVE_MANGA_BRIDGE,t=e.target;" +
        "if(!b||!t||t.tagName!='IMG')return;" +
        "var imgs=[].slice.call(document.querySelectorAll('[id^=postmessage_] img')).filter(function(m){" +
        "return !/smiley|static\\/image/.test(m.getAttribute('src')||'')});var i=imgs.indexOf(t);if(i<0)return;" +
        "e.preventDefault();e.stopPropagation();var urls=imgs.map(function(m){" +
        "return new URL(m.getAttribute('zoomfile')||m.getAttribute('file')||m.getAttribute('src'),location.href).href});" +
        "var s=document.createElement('style');s.id='yamibo-transition';" +
        "s.textContent='body{opacity:.4!important;transition:opacity .2s!important}';document.head.appendChild(s);" +
        "var h=document.getElementById('thread_subject');" +
        "b.openNativeManga(urls.join('|||'),i,h?h.textContent.trim():document.title);},true);})();"

    /**
     * A thread page's title, first poster and board, as the JSON text
     * {"title":…,"author":…,"section":…} (empty strings for what the page lacks).
     */
    const val EXTRACT_THREAD_INFO_JS: String =
        "(function(){function t(s){var e=document.querySelector(s);return e?e.textContent.trim():''}" +
            "var a=document.querySelectorAll('#pt a[href*=\"forumdisplay\"],.header a[href*=\"forumdisplay\"]');" +
            "return JSON.stringify({title:t('#thread_subject')||t('.view_tit')||t('h1.ts')," +
            "author:t('.authi a[href*=\"uid=\"]'),section:a.length?a[a.length-1].textContent.trim():''});})();"

    /** Whether [url] is a member's DIY space page, which keeps its own colours. */
    fun isMemberSpacePage(url: String): Boolean = memberSpaceRegex.containsMatchIn(url)

    /**
     * The theme CSS: the classic dark theme in dark mode (the only dark theme there is, whatever
     * [darkTheme]); the light themes bring no CSS of their own.
     */
    fun themeCss(isDark: Boolean, darkTheme: Int, lightTheme: Int): String = if (isDark) darkCssClassic else ""

    /**
     * Sets the theme in a page already shown: removes the theme CSS, then puts the current one in
     * (none on a member's DIY space page).
     */
    fun getThemeSetJs(isDark: Boolean, darkTheme: Int, lightTheme: Int): String {
        val css = themeCss(isDark, darkTheme, lightTheme)
        return "(function(){var d=document,s=d.getElementById('yamibo-theme');if(s)s.remove();var c=${js(css)};" +
            "if(!c||new RegExp(${js(MEMBER_SPACE_PATTERN)}).test(location.href))return;" +
            "s=d.createElement('style');s.id='yamibo-theme';s.textContent=c;(d.head||d.documentElement).appendChild(s);})();"
    }

    /** The scale at which the desktop template's width fits [widthPx] physical pixels. */
    fun calculateDesktopFitScale(widthPx: Int, density: Float): Float =
        (widthPx / density / DESKTOP_WIDTH).coerceIn(0.1f, 1f)

    /**
     * A forum page's HTML with the theme CSS put in before </head> and, for a desktop page (one
     * without a viewport), a viewport that fits its width to the screen at [scale].
     */
    fun injectThemeCssIntoHtml(html: String, isDark: Boolean, darkTheme: Int, lightTheme: Int, scale: Float): String {
        val css = themeCss(isDark, darkTheme, lightTheme)
        val viewport = if (html.contains("name=\"viewport\"", ignoreCase = true)) "" else
            "<meta name=\"viewport\" content=\"width=$DESKTOP_WIDTH, initial-scale=${"%.2f".format(java.util.Locale.US, scale)}\">"
        val inject = viewport + (if (css.isEmpty()) "" else "<style id=\"yamibo-theme\">$css</style>")
        val head = Regex("</head>", RegexOption.IGNORE_CASE).find(html) ?: return inject + html
        return html.replaceRange(head.range.first, head.range.first, inject)
    }
}
