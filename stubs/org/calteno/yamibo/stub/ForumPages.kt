// Stand-in for the forum's (Discuz! X) page templates: the HTML pieces ForumStandIn answers with, the
// images it makes (PNG) and the simplified → traditional text of the language cookie. Test support only;
// ForumStandIn.kt's header is the contract these pieces follow.
package org.calteno.yamibo.stub

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

internal class Resp(val status: Int, val type: String, val body: ByteArray, val headers: List<Pair<String, String>> = emptyList())

/** One request as the pages see it: merged query + form parameters, the session and the template. */
internal class Req(
    val path: String, val params: Map<String, List<String>>, val cookies: Map<String, String>,
    val uid: Int, val username: String, val formhash: String,
) {
    val mobile get() = p("mobile") == "2"
    val ajax get() = p("inajax") == "1"
    val traditional get() = cookies[ForumStandIn.COOKIE_PREFIX + "language"] in setOf("zh-hant", "tc")
    fun p(name: String) = params[name]?.firstOrNull()
    fun int(name: String) = p(name)?.trim()?.toIntOrNull()
    fun all(name: String) = params[name].orEmpty()
    /** An internal link as the current template writes it (mobile links keep mobile=2). */
    fun link(url: String) = if (mobile) "$url&mobile=2" else url
    fun with(vararg extra: Pair<String, String>) =
        Req(path, params + extra.associate { it.first to listOf(it.second) }, cookies, uid, username, formhash)
}

internal object Pages {
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** Wraps [content] in the page shell (or, with inajax=1, in Discuz's XML envelope). */
    fun html(r: Req, title: String, bodyClass: String, content: String, headers: List<Pair<String, String>> = emptyList()): Resp {
        val text = if (r.ajax) "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><![CDATA[$content]]></root>" else {
            val um = if (r.uid != 0)
                """<div id="um"><strong class="vwmy"><a href="${r.link("home.php?mod=space&uid=${r.uid}")}">${esc(r.username)}</a></strong> <a href="${r.link("member.php?mod=logging&action=logout&formhash=${r.formhash}")}">退出</a></div>"""
            else """<div id="um"><a href="${r.link("member.php?mod=logging&action=login")}">登录</a></div>"""
            val top = if (r.mobile) """<div class="header"><a href="forum.php?mobile=2">论坛</a>$um</div>""" else """<div id="toptb">$um</div>"""
            """<!DOCTYPE html>
<html><head><meta charset="utf-8">${if (r.mobile) "<meta name=\"viewport\" content=\"width=device-width\">" else ""}
<title>${esc(title)} - 论坛</title>
<link rel="stylesheet" type="text/css" href="template/default/style/common.css">
<script src="static/js/common.js"></script>
<script>var discuz_uid = '${r.uid}', cookiepre = '${ForumStandIn.COOKIE_PREFIX}';</script>
</head><body id="nv_forum" class="$bodyClass">
$top
<form id="scbar_form" method="post" action="${r.link("search.php?mod=forum")}"><input type="hidden" name="formhash" value="${r.formhash}"><input type="hidden" name="searchsubmit" value="yes"><input type="text" name="srchtxt" id="scbar_txt"></form>
<div id="wp" class="wp">
$content
</div>
<div id="ft">stand-in forum</div>
</body></html>"""
        }
        val out = if (r.traditional) toTraditional(text) else text
        return Resp(200, if (r.ajax) "text/xml; charset=utf-8" else "text/html; charset=utf-8", out.toByteArray(), headers)
    }

    const val ERROR = "alert_error"
    const val SUCCESS = "alert_right"
    const val INFO = "alert_info"

    fun message(r: Req, text: String, kind: String = ERROR, extra: String = "", headers: List<Pair<String, String>> = emptyList()) =
        html(r, "提示信息", "pg_message", """<div id="messagetext" class="$kind"><p>${esc(text)}</p>$extra</div>""", headers)

    fun needLogin(r: Req) = message(r, "您需要先登录才能继续本操作", INFO,
        """<p class="alert_btnleft"><a href="${r.link("member.php?mod=logging&action=login")}">登录</a></p>""")

    fun <T> paged(list: List<T>, page: Int?, per: Int): Triple<List<T>, Int, Int> {
        val pages = maxOf(1, (list.size + per - 1) / per)
        val p = (page ?: 1).coerceIn(1, pages)
        return Triple(list.drop((p - 1) * per).take(per), p, pages)
    }

    /** `<div class="pg">`: links to the other pages, the current one in <strong>, and `<span title="共 N 页">`. */
    fun pager(r: Req, base: String, page: Int, pages: Int): String {
        val links = (1..pages).joinToString("") { if (it == page) "<strong>$it</strong>" else "<a href=\"${r.link("$base&page=$it")}\">$it</a>" }
        val prev = if (page > 1) "<a href=\"${r.link("$base&page=${page - 1}")}\" class=\"prev\">上一页</a>" else ""
        val next = if (page < pages) "<a href=\"${r.link("$base&page=${page + 1}")}\" class=\"nxt\">下一页</a>" else ""
        return """<div class="pg">$prev$links$next<label><input type="text" name="custompage" class="px" size="2" value="$page"><span title="共 $pages 页"> / $pages 页</span></label></div>"""
    }

    fun threadList(r: Req, data: ForumData, threads: List<ForumThread>, empty: String): String {
        val rows = threads.joinToString("\n") { t ->
            val cover = t.images.firstOrNull()?.takeIf { t.fid == ForumData.MANGA_FID }?.let { "<img class=\"cover\" src=\"$it\" alt=\"\">" } ?: ""
            """<li id="normalthread_${t.tid}" class="list" data-tid="${t.tid}"><a href="${r.link("forum.php?mod=viewthread&tid=${t.tid}")}" class="s xst">${esc(t.subject)}</a>$cover""" +
                """<cite><a href="${r.link("home.php?mod=space&uid=${t.authorId}")}">${esc(t.author)}</a></cite><em class="date">${ForumData.fmtDate(t.dateline)}</em>""" +
                """<span class="replies">${t.replies}</span><span class="views">${t.views}</span>""" +
                """<a class="fname" href="${r.link("forum.php?mod=forumdisplay&fid=${t.fid}")}">${esc(data.boards[t.fid]?.name ?: "")}</a></li>"""
        }
        return """<div id="threadlist" class="threadlist tl"><ul id="threadlisttableid">
$rows
</ul>${if (threads.isEmpty()) "<p class=\"emp\">${esc(empty)}</p>" else ""}</div>"""
    }

    fun crumbs(r: Req, vararg links: Pair<String, String>) =
        """<div id="pt" class="bm cl"><div class="z"><a href="${r.link("forum.php?mod=forumindex")}">论坛</a>""" +
            links.joinToString("") { (href, text) -> " <em>›</em> <a href=\"${r.link(href)}\">${esc(text)}</a>" } + "</div></div>"

    fun post(r: Req, t: ForumThread, p: Post): String {
        val floor = t.posts.indexOf(p) + 1
        val edit = p.editTime?.let { "<i class=\"pstatus\"> 本帖最后由 ${esc(p.author)} 于 $it 编辑 </i><br />\r\n" } ?: ""
        val imgs = p.images.joinToString("") { src ->
            val aid = src.substringAfterLast('/').substringBefore('.').replace("_", "")
            "<br />\r\n<img id=\"aimg_$aid\" aid=\"$aid\" class=\"zoom\" src=\"$src\" zoomfile=\"$src\" file=\"$src\" alt=\"${src.substringAfterLast('/')}\" />"
        }
        val body = edit + p.message + imgs
        val msg = if (r.mobile) "<div class=\"message\" id=\"postmessage_${p.pid}\">$body</div>"
        else "<table cellspacing=\"0\" cellpadding=\"0\"><tr><td class=\"t_f\" id=\"postmessage_${p.pid}\">$body</td></tr></table>"
        return """<div id="post_${p.pid}" class="plc" data-pid="${p.pid}"><div id="pid${p.pid}" class="plhin">
<div class="pls authi"><img class="avatar" src="uc_server/avatar.php?uid=${p.authorId}&size=small" alt=""><a href="${r.link("home.php?mod=space&uid=${p.authorId}")}" class="xw1">${esc(p.author)}</a></div>
<div class="pi"><strong><a id="postnum_${p.pid}" href="${r.link("forum.php?mod=redirect&goto=findpost&ptid=${t.tid}&pid=${p.pid}")}">$floor#</a></strong> <em id="authorposton_${p.pid}">发表于 ${ForumData.fmtDate(p.dateline)}</em> <a class="authoronly" href="${r.link("forum.php?mod=viewthread&tid=${t.tid}&page=1&authorid=${p.authorId}")}" rel="nofollow">只看该作者</a></div>
<div class="pct">$msg</div>
</div></div>"""
    }

    /** A w×h PNG of one colour. */
    fun png(rgb: Int, w: Int = 40, h: Int = 56): ByteArray {
        // The image is a flat colour of the given size built in memory, whereas the real forum
        // sends the stored upload. Tests can therefore tell images apart only by size and colour,
        // not by their content.
        val raw = ByteArrayOutputStream()
        repeat(h) { raw.write(0); repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    fun colourOf(name: String) = (name.hashCode() and 0x7F7F7F) or 0x404040

    private const val S = "话书说页编辑发录论坛区画签这们时来后为开门见间问题删减称与读应该记梦转过还对无单"
    private const val T = "話書說頁編輯發錄論壇區畫簽這們時來後為開門見間問題刪減稱與讀應該記夢轉過還對無單"

    /** The language cookie's traditional text: a small character table, enough to tell the two apart. */
    fun toTraditional(s: String) = buildString(s.length) { s.forEach { c -> val i = S.indexOf(c); append(if (i >= 0) T[i] else c) } }
}
