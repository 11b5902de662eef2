// Stand-in for the forum (a Discuz! X site) and for GitHub's releases API: a small HTTP server on
// 127.0.0.1 that tests and the app's start command run in-process. Test support only, not a product.
//
// ================================ CONTRACT ================================
// Start: `val f = ForumStandIn.start()` (one shared instance; `ForumStandIn.shared()` is the same).
//   f.baseUrl      "http://127.0.0.1:PORT" (no trailing slash): the forum's base address.
//   f.releasesUrl  baseUrl + "/repos/exampledev/reader/releases?per_page=20" (any owner/repo is answered).
//   f.data         the mutable ForumData (boards, users, threads, favorites, tags, blacklist, signedDates,
//                  searchCooldownSeconds, releases, sessions, failedImages, todayOverride; helpers post(pid),
//                  addPost, addThread, addFavorite, failImage, logIn, logOut, publishNewerRelease).
//   f.requests     every request as raw path+query, e.g. "/forum.php?mod=viewthread&tid=20001&page=2".
//   f.reset()      restores the seed data and clears the log.  f.clearRequests().  f.stop().
//   ForumStandIn.loginCookie(uid = 1001)  the Cookie header value of a logged-in session.
//   ForumStandIn.formhash(saltkey, uid), ForumStandIn.testerFormhash()  the form hash rule (below).
// Relative URLs below are relative to baseUrl. Every URL takes GET and POST alike; parameters come from the
// query and, for POST, from an application/x-www-form-urlencoded body (merged; both UTF-8). All pages answer
// 200 text/html; charset=utf-8 (messages included) unless stated; unknown paths answer 404 text/plain.
//
// COOKIES AND FORM HASH
//   Prefix COOKIE_PREFIX = "yamibo_2132_". Logged in = cookie yamibo_2132_auth=<token> with a token in
//   data.sessions (seed: the tester, uid 1001 "tester", token ForumData.tokenOf(1001)). Absent or unknown
//   token = guest (uid 0). loginCookie() = "yamibo_2132_saltkey=standin1; yamibo_2132_auth=<token>"; loginCookie(uid) of
//   another user works once data.logIn(uid) made its session. data.logOut() ends the tester's session (the cookie then
//   counts as a guest's); reset() restores it.
//   formhash = first 8 hex digits of SHA-1("<saltkey>|<uid>"), saltkey = the yamibo_2132_saltkey cookie
//   ("" when absent), uid 0 for guests. Every HTML page carries it as
//   <input type="hidden" name="formhash" value="XXXXXXXX"> (in form#scbar_form). State-changing requests
//   (marked [fh]) need the parameter formhash equal to it, else message ERROR "抱歉，您的请求来路不正确或表单验证串不符，无法提交".
//   Requests marked [login] answer the login message (INFO "您需要先登录才能继续本操作") to guests.
//   Language: cookie yamibo_2132_language=zh-hant (or tc) turns the whole page into traditional characters through a
//   small table (话→話 书→書 说→說 页→頁 编辑→編輯 发→發 论坛→論壇 区→區 画→畫 签→簽 删→刪 …); other values
//   or none = simplified as seeded. JSON and images are never converted.
//
// PAGE SHELL (every HTML page; mobile template when the query has mobile=2, desktop otherwise)
//   <title>TITLE - 论坛</title>, <link> template/default/style/common.css, <script src="static/js/common.js">,
//   <script>var discuz_uid = 'UID', cookiepre = 'yamibo_2132_';</script>
//   <body id="nv_forum" class="pg_index|pg_forumdisplay|pg_viewthread|pg_space|pg_tag|pg_search|pg_member|pg_plugin|pg_message">
//   desktop: <div id="toptb"><div id="um">…</div></div>; mobile: <div class="header"><a href="forum.php?mobile=2">论坛</a><div id="um">…</div></div>
//   #um logged in: <strong class="vwmy"><a href="home.php?mod=space&uid=UID">NAME</a></strong> <a href="member.php?mod=logging&action=logout&formhash=FH">退出</a>
//   #um guest: <a href="member.php?mod=logging&action=login">登录</a>
//   <form id="scbar_form" …><input type="hidden" name="formhash" value="FH">…</form> then <div id="wp" class="wp">CONTENT</div>.
//   In the mobile template every internal link of the content ends in "&mobile=2".
//   With inajax=1 the answer is text/xml: <?xml …?><root><![CDATA[CONTENT]]></root> (no shell).
//   Dates are "yyyy-M-d HH:mm" (e.g. "2025-1-2 08:05"), Asia/Shanghai.
//
// MESSAGE PAGE (errors, success, login needed)
//   <div id="messagetext" class="alert_error|alert_right|alert_info"><p>TEXT</p>[<p class="alert_btnleft"><a href="member.php?mod=logging&action=login">登录</a></p>]</div>
//   The same in both templates. alert_error = ERROR, alert_right = SUCCESS, alert_info = INFO.
//
// SHARED PIECES
//   Pager: <div class="pg">[<a class="prev" href="BASE&page=P-1">上一页</a>]<a href="BASE&page=i">i</a>…<strong>P</strong>…
//     [<a class="nxt" href="BASE&page=P+1">下一页</a>]<label><input name="custompage" class="px" value="P"><span title="共 N 页"> / N 页</span></label></div>
//     Always present (N = 1 for one page); pages past the end or below 1 are clamped.
//   Thread list: <div id="threadlist" class="threadlist tl"><ul id="threadlisttableid"> one row per thread:
//     <li id="normalthread_TID" class="list" data-tid="TID"><a href="forum.php?mod=viewthread&tid=TID" class="s xst">SUBJECT</a>
//     [<img class="cover" src="data/attachment/forum/…png" alt="">]  (threads of the manga board that have images: the first image)
//     <cite><a href="home.php?mod=space&uid=UID">AUTHOR</a></cite><em class="date">DATE</em><span class="replies">R</span>
//     <span class="views">V</span><a class="fname" href="forum.php?mod=forumdisplay&fid=FID">BOARD</a></li>
//     </ul>[<p class="emp">EMPTY TEXT</p>]</div>
//   Breadcrumb: <div id="pt" class="bm cl"><div class="z"><a href="forum.php?mod=forumindex">论坛</a> <em>›</em> <a href="forum.php?mod=forumdisplay&fid=FID">BOARD</a>[ <em>›</em> <a href="forum.php?mod=viewthread&tid=TID">SUBJECT</a>]</div></div>
//
// FORUM
//   GET / , forum.php , forum.php?mod=forumindex  (pg_index) board list:
//     <div id="forumlist" class="forumlist bm"><ul><li class="fl_g" id="forum_FID"><a href="forum.php?mod=forumdisplay&fid=FID">NAME</a>
//     <em class="threads">THREADS</em><em class="posts">POSTS</em></li>…</ul></div>
//     Seed boards: fid 30 "中文百合漫画区" (manga, 26 threads), 49 "文學區" (novels), 16 "百合综合讨论区" (other).
//   GET forum.php?mod=forumdisplay&fid=F[&page=N][&orderby=dateline][&filter=lastpost]   also forum-F-N.html  (pg_forumdisplay)
//     breadcrumb, <h1 class="xs2"><a href="forum.php?mod=forumdisplay&fid=F">BOARD</a></h1>, thread list (20 a page, newest
//     first: by last post, or by creation with orderby=dateline; empty text "本版块或指定的范围内尚无主题"), pager
//     (BASE = forum.php?mod=forumdisplay&fid=F[&orderby=…][&filter=…]). Unknown fid: ERROR "抱歉，指定的版块不存在".
//     A board with data.boards[F].needLogin (none in the seed) is [login], and so are its threads.
//   GET forum.php?mod=viewthread&tid=T[&page=N][&authorid=U]   also thread-T-N-1.html  (pg_viewthread)
//     breadcrumb (board link carries fid=F), <h1 class="ts view_tit"><span id="thread_subject">SUBJECT</span></h1>,
//     <div class="hm ptn"><span class="xg1">查看:</span> <span class="views">V</span> <span class="xg1">回复:</span> <span class="replies">R</span></div>,
//     [<div class="ptg"><a href="misc.php?mod=tag&id=ID" title="TAG">TAG</a>…</div>] (the thread's tags),
//     pager (BASE = forum.php?mod=viewthread&tid=T[&authorid=U]), <div id="postlist"> 10 posts a page </div>, pager again.
//     authorid=U keeps only U's posts (paged among themselves). Unknown tid: ERROR "抱歉，指定的主题不存在或已被删除或正在被审核".
//     Post:
//       <div id="post_PID" class="plc" data-pid="PID"><div id="pidPID" class="plhin">
//       <div class="pls authi"><img class="avatar" src="uc_server/avatar.php?uid=U&size=small" alt=""><a href="home.php?mod=space&uid=U" class="xw1">AUTHOR</a></div>
//       <div class="pi"><strong><a id="postnum_PID" href="forum.php?mod=redirect&goto=findpost&ptid=T&pid=PID">FLOOR#</a></strong>
//         <em id="authorposton_PID">发表于 DATE</em> <a class="authoronly" href="forum.php?mod=viewthread&tid=T&page=1&authorid=U" rel="nofollow">只看该作者</a></div>
//       <div class="pct">MESSAGE</div></div></div>
//       MESSAGE desktop: <table><tr><td class="t_f" id="postmessage_PID">BODY</td></tr></table>
//       MESSAGE mobile:  <div class="message" id="postmessage_PID">BODY</div>      (select both with [id^=postmessage_])
//       BODY = [<i class="pstatus"> 本帖最后由 AUTHOR 于 2025-1-2 12:34 编辑 </i><br />] + the post's HTML (lines split by
//       "<br />\r\n", novel paragraphs start with "　　", the first line of a chapter post is its heading such as
//       "第一章 启程" or "第2话 …") + per image "<br />\r\n<img id="aimg_AID" aid="AID" class="zoom" src="PATH" zoomfile="PATH" file="PATH" alt="NAME" />"
//       with PATH relative, "data/attachment/forum/YYYYMM/DD/PID_I.png".
//     FLOOR is the floor in the whole thread (1 = the first post), also under authorid.
//   GET forum.php?mod=redirect&goto=findpost&pid=P[&ptid=T]  302, Location: BASEURL/forum.php?mod=viewthread&tid=T&page=N#pidP
//     (N = the page holding P). Unknown pid: ERROR "抱歉，指定的帖子不存在".
//   GET forum.php?mod=redirect&tid=T&goto=lastpost  302 to the last page, #pid of the last post. mobile=2 is kept in Location.
//
// IMAGES AND STATIC FILES
//   GET data/attachment/… (any name)  image/png, a solid-colour 40×56 PNG whose colour follows the path; 404 when a
//     data.failedImages entry is a suffix of the path (data.failImage("100001_1.png")).
//   GET uc_server/avatar.php?uid=U[&size=…]  image/png 32×32.
//   GET static/…, template/…  .css text/css "/* stand-in */", .js application/javascript "/* stand-in */",
//     .png/.gif/.jpg image/png, anything else text/plain.
//   GET dns-query?dns=BASE64URL  DNS over HTTPS (RFC 8484), application/dns-message: the query's id and question, flags 0x8180;
//     a type A question has one answer, 127.0.0.1 (TTL 60), for every name; other types none.
//
// LOGIN  (pg_member)
//   GET member.php?mod=logging&action=login  <form id="loginform" method="post" action="member.php?mod=logging&action=login&loginsubmit=yes">
//     with inputs formhash, username, password (type=password), <button name="loginsubmit" value="true">.
//   POST member.php?mod=logging&action=login with loginsubmit=yes (query or body), username, password (every seeded user's
//     password is "secret"; the formhash is not checked): SUCCESS "欢迎您回来，USERNAME" with
//     Set-Cookie: yamibo_2132_saltkey=standin1; path=/  and  yamibo_2132_auth=<token>; path=/; HttpOnly
//     (the token is added to data.sessions); wrong: ERROR "登录失败，您还可以尝试 4 次", no cookie.
//   GET member.php?mod=logging&action=logout&formhash=FH  [fh] ends the session; SUCCESS "您已退出站点，现在将以游客身份转入退出前页面",
//     Set-Cookie yamibo_2132_auth=; Max-Age=0.
//
// FAVORITES
//   GET home.php?mod=space&do=favorite&type=thread[&page=N]  [login] (pg_space) the user's favorites, newest first, 20 a page:
//     <form id="delform" method="post" action="home.php?mod=spacecp&ac=favorite&op=delete&type=all&checkall=1">
//     <input type="hidden" name="formhash" value="FH"><ul id="favorite_ul" class="xld xl2">
//     <li id="fav_FAVID" data-favid="FAVID"><input type="checkbox" class="pc" name="favorite[]" value="FAVID">
//     <a href="forum.php?mod=viewthread&tid=T" target="_blank">TITLE</a> <span class="xg1 fname" data-fid="F">BOARD</span>
//     <span class="xg1 date">DATE</span> <a class="y" id="a_delete_FAVID" href="home.php?mod=spacecp&ac=favorite&op=delete&favid=FAVID&type=all">删除</a></li>
//     …</ul><button type="submit" name="delsubmit" value="true">删除</button></form>, then the pager
//     (BASE = home.php?mod=space&do=favorite&type=thread); none: <p class="emp">您还没有添加任何收藏</p>.
//     Seed: 26 favorites of the tester (favid 800001…, 2 pages): novels, manga (with and without images) and other threads.
//   GET|POST home.php?mod=spacecp&ac=favorite&op=delete  [login][fh] with favorite[]=FAVID (repeatable) and/or favid=FAVID,
//     or type=thread&id=TID (the user's favorite of that thread); no confirm step. SUCCESS "收藏删除成功" when at least one was
//     deleted, else ERROR "抱歉，您选择的收藏不存在".
//   GET|POST home.php?mod=spacecp&ac=favorite&type=thread&id=T  [login][fh] adds: SUCCESS "信息收藏成功";
//     already there: ERROR "抱歉，您已收藏，请勿重复收藏"; unknown tid: ERROR "抱歉，指定的主题不存在或已被删除或正在被审核".
//
// TAGS, SEARCH
//   GET misc.php?mod=tag&id=ID&type=thread[&page=N]  (pg_tag) <h1 class="tagname" id="tagname">TAG</h1>, the thread list of
//     threads with that tag (newest created first, 20 a page, empty "暂无相关主题"), pager (BASE = misc.php?mod=tag&id=ID&type=thread).
//     Unknown id: ERROR "标签不存在". Seed tags: 101 花与星 (30001-30003), 102 百合短篇, 103 原创 (novels), 104 夏日长廊 (30004).
//   GET|POST search.php?mod=forum&srchtxt=WORDS&searchsubmit=yes[&srchfid[]=F]  (login optional, pg_search)
//     threads whose subject contains every space-separated word (case-insensitive), newest created first, 20 a page:
//     <h2 class="searchresult">结果: <em>找到 “WORDS” 相关内容 <span id="result_count">N</span> 个</em></h2> + thread list
//     (empty "对不起，没有找到匹配结果。") + pager (BASE = search.php?mod=forum&searchid=SID&orderby=lastpost&ascdesc=desc&searchsubmit=yes).
//     Paging with searchid=SID&page=N repeats a stored search and has no cooldown. A new search by the same user (guests
//     share uid 0) within data.searchCooldownSeconds (10) of the previous: ERROR "抱歉，您在 10 秒内只能进行一次搜索"
//     (the number is the setting). Without searchsubmit or srchtxt: the form <form id="searchform" method="post"
//     action="search.php?mod=forum"> with hidden formhash, <input name="srchtxt" id="scform_srchtxt">, hidden searchsubmit=yes.
//
// DAILY SIGN-IN  (plugin id SIGN_PLUGIN = "yamibo_sign", pg_plugin; "today" = data.today(), the date in Asia/Shanghai
//   unless data.todayOverride is set)
//   GET plugin.php?id=yamibo_sign  [login] <div id="dailysign" class="signbox" data-signed="1|0">
//     <p id="signstatus">今日已签到 | 今日未签到</p>   (only a signed page contains "今日已签到")
//     [<a id="signbtn" class="signbtn btna" href="plugin.php?id=yamibo_sign&sign=FH">签到</a>] (not signed only)
//     <p>累计签到 <em id="signdays">N</em> 天</p><ul id="signdates"><li>2025-01-02</li>…</ul></div>
//   GET|POST plugin.php?id=yamibo_sign&sign=FH  [login] the form hash is the sign parameter's value (wrong: the form hash
//     ERROR above); records today in data.signedDates: SUCCESS "签到成功"; already signed today: INFO "您今日已签到，请明天再来".
//
// USER PAGES  (pg_space)
//   GET home.php?mod=space&uid=U&do=profile, home.php?mod=space&uid=U (any other do; mobile's mycenter=1 is ignored):
//     profile; without uid (home.php?mod=space&do=profile): the logged-in user's, [login].
//     <div id="uhd" class="myinfo" data-uid="U"><img class="avatar" src="uc_server/avatar.php?uid=U&size=middle">
//     <h2 class="mt" id="profile_username">NAME</h2><ul class="pf_l myinfo_list"><li><em>UID</em><span class="uid">U</span></li>
//     <li><em>用户组</em><span class="group">GROUP</span></li><li><em>主题数</em><span class="threads">N</span></li></ul>
//     <a class="user_threads" href="home.php?mod=space&uid=U&do=thread&view=me&type=thread">主题</a>
//     own page only: <ul class="myinfo_list mine"><li><a href="home.php?mod=space&do=favorite&type=thread">我的收藏</a></li>
//     <li><a href="home.php?mod=space&do=friend&view=blacklist">黑名单</a></li><li><a href="plugin.php?id=yamibo_sign">签到</a></li>
//     <li><a href="member.php?mod=logging&action=logout&formhash=FH">退出</a></li></ul></div>
//     Unknown uid: ERROR "抱歉，您指定的用户空间不存在".
//   GET home.php?mod=space&uid=U&do=thread&view=me[&page=N]  U's threads (without uid: own, [login]): thread list
//     (newest first, 20 a page, empty "还没有相关的帖子") + pager.
//
// FORUM BLACKLIST
//   GET home.php?mod=space&do=friend&view=blacklist  [login] <form id="blackform" method="post"
//     action="home.php?mod=spacecp&ac=friend&op=blacklist&start="> formhash, <input name="username">, <button name="blacklistsubmit" value="true">
//     </form><ul id="friend_ul" class="buddy"><li id="friend_U_li" data-uid="U"><h4><a href="home.php?mod=space&uid=U" title="NAME">NAME</a></h4>
//     <a class="delete" id="a_friend_del_U" href="home.php?mod=spacecp&ac=friend&op=blacklist&subop=delete&uid=U&formhash=FH">移除</a></li>…</ul>
//     none: <p class="emp">没有相关成员</p>. Seed: uid 2005 路人乙.
//   POST home.php?mod=spacecp&ac=friend&op=blacklist&start=  [login][fh] username=NAME (blacklistsubmit=true as the form sends,
//     not required): SUCCESS "操作成功"; unknown name: ERROR "抱歉，您指定的用户空间不存在".
//   GET home.php?mod=spacecp&ac=friend&op=blacklist&subop=delete&uid=U&formhash=FH  [login][fh]: SUCCESS "操作成功" (also when absent).
//
// RELEASES (GitHub's shape)
//   GET /repos/OWNER/REPO/releases[?per_page=N]  application/json, an array newest first (by published_at), drafts left out
//     as GitHub does for anonymous callers: {"id","tag_name","name","body","html_url","draft","prerelease","published_at",
//     "assets":[{"id","name","size","content_type","browser_download_url"}]}; html_url = BASEURL/OWNER/REPO/releases/tag/TAG,
//     browser_download_url = BASEURL/OWNER/REPO/releases/download/TAG/NAME (answers SIZE bytes, application/vnd.android.package-archive).
//     Seed: v1.6.23 (newest shown), v1.6.23-beta1 (prerelease), v1.6.22, and v1.6.24 as a draft: data.publishNewerRelease() shows it.
// ==========================================================================
package org.calteno.yamibo.stub

import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import org.calteno.yamibo.stub.Pages.ERROR
import org.calteno.yamibo.stub.Pages.INFO
import org.calteno.yamibo.stub.Pages.SUCCESS
import org.calteno.yamibo.stub.Pages.esc
import org.calteno.yamibo.stub.Pages.html
import org.calteno.yamibo.stub.Pages.message
import org.calteno.yamibo.stub.Pages.needLogin
import org.calteno.yamibo.stub.Pages.paged
import org.calteno.yamibo.stub.Pages.pager
import org.calteno.yamibo.stub.Pages.threadList

class ForumStandIn private constructor() {
    val data = ForumData()
    private val log = CopyOnWriteArrayList<String>()
    val requests: List<String> get() = log.toList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}"
    val releasesUrl = "$baseUrl/repos/exampledev/reader/releases?per_page=20"

    init {
        server.createContext("/") { serve(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "forum-stand-in").apply { isDaemon = true } }
        server.start()
    }

    fun stop() {
        server.stop(0)
        synchronized(Companion) { if (current === this) current = null }
    }

    fun reset() { synchronized(data) { data.reset() }; log.clear() }
    fun clearRequests() = log.clear()

    private fun serve(ex: HttpExchange) {
        try {
            val uri = ex.requestURI
            log += uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
            val params = LinkedHashMap<String, MutableList<String>>()
            fun parse(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach { kv ->
                val i = kv.indexOf('=')
                fun dec(x: String) = URLDecoder.decode(x, Charsets.UTF_8)
                params.getOrPut(dec(if (i < 0) kv else kv.substring(0, i))) { mutableListOf() } += if (i < 0) "" else dec(kv.substring(i + 1))
            }
            parse(uri.rawQuery)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: "application/x-www-form-urlencoded"
            if (ex.requestMethod == "POST" && type.startsWith("application/x-www-form-urlencoded")) parse(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val cookies = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
                .mapNotNull { c -> c.trim().split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()
            val resp = synchronized(data) {
                val uid = data.sessions[cookies[COOKIE_PREFIX + "auth"]]?.takeIf { data.users.containsKey(it) } ?: 0
                val r = Req(uri.rawPath, params, cookies, uid, data.users[uid]?.username ?: "", formhash(cookies[COOKIE_PREFIX + "saltkey"] ?: "", uid))
                route(r)
            }
            resp.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.set("Content-Type", resp.type)
            ex.sendResponseHeaders(resp.status, if (resp.body.isEmpty()) -1 else resp.body.size.toLong())
            if (resp.body.isNotEmpty()) ex.responseBody.use { it.write(resp.body) }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    private fun route(r: Req): Resp {
        val p = r.path
        THREAD_HTML.matchEntire(p)?.let { return viewThread(r.with("tid" to it.groupValues[1], "page" to it.groupValues[2])) }
        FORUM_HTML.matchEntire(p)?.let { return forumDisplay(r.with("fid" to it.groupValues[1], "page" to it.groupValues[2])) }
        RELEASES.matchEntire(p)?.let { return releases(r, it.groupValues[1]) }
        DOWNLOAD.matchEntire(p)?.let { m ->
            val a = data.releases.firstOrNull { it.tagName == m.groupValues[2] && !it.draft }?.assets?.firstOrNull { it.name == m.groupValues[3] } ?: return notFound()
            return Resp(200, "application/vnd.android.package-archive", ByteArray(a.size) { (it * 31).toByte() })
        }
        RELEASE_TAG.matchEntire(p)?.let { m ->
            val rel = data.releases.firstOrNull { it.tagName == m.groupValues[2] && !it.draft } ?: return notFound()
            return Resp(200, "text/html; charset=utf-8", "<html><body><h1>${esc(rel.name)}</h1><pre>${esc(rel.body)}</pre></body></html>".toByteArray())
        }
        return when {
            p == "/" || p == "/forum.php" -> when (r.p("mod")) {
                null, "", "index", "forumindex" -> index(r)
                "forumdisplay" -> forumDisplay(r)
                "viewthread" -> viewThread(r)
                "redirect" -> redirect(r)
                else -> notFound()
            }
            p == "/home.php" && r.p("mod") == "space" -> when (r.p("do")) {
                "favorite" -> favorites(r)
                "friend" -> blacklist(r)
                "thread" -> userThreads(r)
                else -> profile(r)
            }
            p == "/home.php" && r.p("mod") == "spacecp" && r.p("ac") == "favorite" -> favoriteOp(r)
            p == "/home.php" && r.p("mod") == "spacecp" && r.p("ac") == "friend" && r.p("op") == "blacklist" -> blacklistOp(r)
            p == "/member.php" && r.p("mod") == "logging" -> login(r)
            p == "/misc.php" && r.p("mod") == "tag" -> tag(r)
            p == "/search.php" -> search(r)
            p == "/plugin.php" && r.p("id") == SIGN_PLUGIN -> sign(r)
            p == "/dns-query" -> dnsQuery(r)
            p == "/uc_server/avatar.php" -> Resp(200, "image/png", Pages.png(Pages.colourOf("avatar" + r.p("uid")), 32, 32))
            p.startsWith("/data/attachment/") ->
                if (data.failedImages.any { p.endsWith(it) }) notFound() else Resp(200, "image/png", Pages.png(Pages.colourOf(p)))
            p.startsWith("/static/") || p.startsWith("/template/") -> when (p.substringAfterLast('.').lowercase()) {
                "css" -> Resp(200, "text/css", "/* stand-in */".toByteArray())
                "js" -> Resp(200, "application/javascript", "/* stand-in */".toByteArray())
                "png", "gif", "jpg", "jpeg" -> Resp(200, "image/png", Pages.png(Pages.colourOf(p), 16, 16))
                else -> Resp(200, "text/plain", "stand-in".toByteArray())
            }
            else -> notFound()
        }
    }

    private fun notFound() = Resp(404, "text/plain", "404 Not Found".toByteArray())
    private fun badHash(r: Req) = r.p("formhash") != r.formhash
    private fun invalid(r: Req) = message(r, "抱歉，您的请求来路不正确或表单验证串不符，无法提交")
    private fun threadGone(r: Req) = message(r, "抱歉，指定的主题不存在或已被删除或正在被审核")

    private fun index(r: Req): Resp {
        val rows = data.boards.values.joinToString("\n") { b ->
            val ts = data.threads.values.filter { it.fid == b.fid }
            """<li class="fl_g" id="forum_${b.fid}"><a href="${r.link("forum.php?mod=forumdisplay&fid=${b.fid}")}">${esc(b.name)}</a><em class="threads">${ts.size}</em><em class="posts">${ts.sumOf { it.posts.size }}</em></li>"""
        }
        return html(r, "论坛", "pg_index", "<div id=\"forumlist\" class=\"forumlist bm\"><ul>\n$rows\n</ul></div>")
    }

    private fun forumDisplay(r: Req): Resp {
        val b = data.boards[r.int("fid")] ?: return message(r, "抱歉，指定的版块不存在")
        if (b.needLogin && r.uid == 0) return needLogin(r)
        val byDate = r.p("orderby") == "dateline"
        val list = data.threads.values.filter { it.fid == b.fid }.sortedByDescending { if (byDate) it.dateline else it.lastpost }
        val (items, page, pages) = paged(list, r.int("page"), 20)
        val base = "forum.php?mod=forumdisplay&fid=${b.fid}" + listOf("orderby", "filter").mapNotNull { k -> r.p(k)?.let { "&$k=$it" } }.joinToString("")
        return html(r, b.name, "pg_forumdisplay", Pages.crumbs(r, "forum.php?mod=forumdisplay&fid=${b.fid}" to b.name) +
            "\n<h1 class=\"xs2\"><a href=\"${r.link("forum.php?mod=forumdisplay&fid=${b.fid}")}\">${esc(b.name)}</a></h1>\n" +
            threadList(r, data, items, "本版块或指定的范围内尚无主题") + "\n" + pager(r, base, page, pages))
    }

    private fun viewThread(r: Req): Resp {
        val t = data.threads[r.int("tid")] ?: return threadGone(r)
        val b = data.boards.getValue(t.fid)
        if (b.needLogin && r.uid == 0) return needLogin(r)
        val author = r.int("authorid")
        val (posts, page, pages) = paged(if (author != null) t.posts.filter { it.authorId == author } else t.posts, r.int("page"), 10)
        val base = "forum.php?mod=viewthread&tid=${t.tid}" + (author?.let { "&authorid=$it" } ?: "")
        val tags = if (t.tags.isEmpty()) "" else "<div class=\"ptg\">" + t.tags.joinToString("") {
            "<a href=\"${r.link("misc.php?mod=tag&id=$it")}\" title=\"${esc(data.tags[it] ?: "")}\">${esc(data.tags[it] ?: "")}</a>"
        } + "</div>\n"
        val pg = pager(r, base, page, pages)
        return html(r, "${t.subject} - ${b.name}", "pg_viewthread",
            Pages.crumbs(r, "forum.php?mod=forumdisplay&fid=${b.fid}" to b.name, "forum.php?mod=viewthread&tid=${t.tid}" to t.subject) +
                "\n<h1 class=\"ts view_tit\"><span id=\"thread_subject\">${esc(t.subject)}</span></h1>\n" +
                "<div class=\"hm ptn\"><span class=\"xg1\">查看:</span> <span class=\"views\">${t.views}</span> <span class=\"xg1\">回复:</span> <span class=\"replies\">${t.replies}</span></div>\n" +
                tags + pg + "\n<div id=\"postlist\">\n" + posts.joinToString("\n") { Pages.post(r, t, it) } + "\n</div>\n" + pg)
    }

    private fun redirect(r: Req): Resp {
        val (t, post) = when (r.p("goto")) {
            "findpost" -> {
                val post = r.int("pid")?.let { data.post(it) } ?: return message(r, "抱歉，指定的帖子不存在")
                data.threads.getValue(post.tid) to post
            }
            else -> (data.threads[r.int("tid") ?: r.int("ptid")] ?: return threadGone(r)).let { it to it.posts.last() }
        }
        val page = t.posts.indexOf(post) / 10 + 1
        return Resp(302, "text/html; charset=utf-8", ByteArray(0),
            listOf("Location" to "$baseUrl/" + r.link("forum.php?mod=viewthread&tid=${t.tid}&page=$page") + "#pid${post.pid}"))
    }

    private fun favorites(r: Req): Resp {
        if (r.uid == 0) return needLogin(r)
        val (favs, page, pages) = paged(data.favorites.filter { it.uid == r.uid }.sortedByDescending { it.dateline }, r.int("page"), 20)
        val rows = favs.joinToString("\n") { f ->
            val fid = data.threads[f.tid]?.fid
            """<li id="fav_${f.favid}" data-favid="${f.favid}"><input type="checkbox" class="pc" name="favorite[]" value="${f.favid}"> """ +
                """<a href="${r.link("forum.php?mod=viewthread&tid=${f.tid}")}" target="_blank">${esc(f.title)}</a> """ +
                """<span class="xg1 fname" data-fid="${fid ?: ""}">${esc(data.boards[fid]?.name ?: "")}</span> <span class="xg1 date">${ForumData.fmtDate(f.dateline)}</span> """ +
                """<a class="y" id="a_delete_${f.favid}" href="${r.link("home.php?mod=spacecp&ac=favorite&op=delete&favid=${f.favid}&type=all")}">删除</a></li>"""
        }
        return html(r, "收藏", "pg_space",
            """<form id="delform" method="post" action="${r.link("home.php?mod=spacecp&ac=favorite&op=delete&type=all&checkall=1")}"><input type="hidden" name="formhash" value="${r.formhash}">
<ul id="favorite_ul" class="xld xl2">
$rows
</ul>${if (favs.isEmpty()) "<p class=\"emp\">您还没有添加任何收藏</p>" else ""}<button type="submit" name="delsubmit" value="true">删除</button></form>
""" + pager(r, "home.php?mod=space&do=favorite&type=thread", page, pages))
    }

    private fun favoriteOp(r: Req): Resp {
        if (r.uid == 0) return needLogin(r)
        if (badHash(r)) return invalid(r)
        if (r.p("op") == "delete") {
            val ids = (r.all("favorite[]") + r.all("favid")).mapNotNull { it.trim().toIntOrNull() }.toSet()
            val tid = if (r.p("type") == "thread") r.int("id") else null
            val removed = data.favorites.removeAll { it.uid == r.uid && (it.favid in ids || it.tid == tid) }
            return if (removed) message(r, "收藏删除成功", SUCCESS) else message(r, "抱歉，您选择的收藏不存在")
        }
        val tid = r.int("id")?.takeIf { r.p("type") == "thread" && data.threads.containsKey(it) } ?: return threadGone(r)
        if (data.favorites.any { it.uid == r.uid && it.tid == tid }) return message(r, "抱歉，您已收藏，请勿重复收藏")
        data.addFavorite(r.uid, tid)
        return message(r, "信息收藏成功", SUCCESS)
    }

    private fun tag(r: Req): Resp {
        val id = r.int("id")
        val name = data.tags[id] ?: return message(r, "标签不存在")
        val (items, page, pages) = paged(data.threads.values.filter { id in it.tags }.sortedByDescending { it.dateline }, r.int("page"), 20)
        return html(r, name, "pg_tag", "<h1 class=\"tagname\" id=\"tagname\">${esc(name)}</h1>\n" +
            threadList(r, data, items, "暂无相关主题") + "\n" + pager(r, "misc.php?mod=tag&id=$id&type=thread", page, pages))
    }

    private fun search(r: Req): Resp {
        val sid = r.int("searchid")?.takeIf { it in 1..data.searches.size }
        val words = sid?.let { data.searches[it - 1] } ?: r.p("srchtxt")?.trim()
        if (r.p("searchsubmit") == null || words.isNullOrEmpty()) return html(r, "搜索", "pg_search",
            """<form id="searchform" method="post" action="${r.link("search.php?mod=forum")}"><input type="hidden" name="formhash" value="${r.formhash}"><input type="text" name="srchtxt" id="scform_srchtxt"><input type="hidden" name="searchsubmit" value="yes"><button type="submit">搜索</button></form>""")
        val id = sid ?: run {
            val now = System.currentTimeMillis()
            val last = data.lastSearchAt[r.uid]
            if (last != null && now - last < data.searchCooldownSeconds * 1000L)
                return message(r, "抱歉，您在 ${data.searchCooldownSeconds} 秒内只能进行一次搜索")
            data.lastSearchAt[r.uid] = now
            data.searches += words
            data.searches.size
        }
        val terms = words.split(Regex("\\s+"))
        val fids = (r.all("srchfid[]") + r.all("srchfid")).mapNotNull { it.toIntOrNull() }.toSet()
        val found = data.threads.values.filter { t -> (fids.isEmpty() || t.fid in fids) && terms.all { t.subject.contains(it, ignoreCase = true) } }
            .sortedByDescending { it.dateline }
        val (items, page, pages) = paged(found, r.int("page"), 20)
        return html(r, "搜索结果", "pg_search",
            "<h2 class=\"searchresult\">结果: <em>找到 “${esc(words)}” 相关内容 <span id=\"result_count\">${found.size}</span> 个</em></h2>\n" +
                threadList(r, data, items, "对不起，没有找到匹配结果。") + "\n" +
                pager(r, "search.php?mod=forum&searchid=$id&orderby=lastpost&ascdesc=desc&searchsubmit=yes", page, pages))
    }

    private fun sign(r: Req): Resp {
        if (r.uid == 0) return needLogin(r)
        val today = data.today()
        if (r.p("sign") != null) {
            if (r.p("sign") != r.formhash) return invalid(r)
            if (!data.signedDates.add(today)) return message(r, "您今日已签到，请明天再来", INFO)
            return message(r, "签到成功", SUCCESS)
        }
        val signed = today in data.signedDates
        val btn = if (signed) "" else "<a id=\"signbtn\" class=\"signbtn btna\" href=\"${r.link("plugin.php?id=$SIGN_PLUGIN&sign=${r.formhash}")}\">签到</a>"
        return html(r, "签到", "pg_plugin", """<div id="dailysign" class="signbox" data-signed="${if (signed) 1 else 0}">
<p id="signstatus">${if (signed) "今日已签到" else "今日未签到"}</p>$btn
<p>累计签到 <em id="signdays">${data.signedDates.size}</em> 天</p><ul id="signdates">${data.signedDates.sorted().joinToString("") { "<li>$it</li>" }}</ul></div>""")
    }

    private fun profile(r: Req): Resp {
        val uid = r.int("uid") ?: r.uid
        if (uid == 0) return needLogin(r)
        val u = data.users[uid] ?: return message(r, "抱歉，您指定的用户空间不存在")
        val mine = if (uid != r.uid) "" else """<ul class="myinfo_list mine"><li><a href="${r.link("home.php?mod=space&do=favorite&type=thread")}">我的收藏</a></li>""" +
            """<li><a href="${r.link("home.php?mod=space&do=friend&view=blacklist")}">黑名单</a></li><li><a href="${r.link("plugin.php?id=$SIGN_PLUGIN")}">签到</a></li>""" +
            """<li><a href="${r.link("member.php?mod=logging&action=logout&formhash=${r.formhash}")}">退出</a></li></ul>"""
        return html(r, u.username + "的个人资料", "pg_space", """<div id="uhd" class="myinfo" data-uid="$uid"><img class="avatar" src="uc_server/avatar.php?uid=$uid&size=middle" alt="">
<h2 class="mt" id="profile_username">${esc(u.username)}</h2><ul class="pf_l myinfo_list"><li><em>UID</em><span class="uid">$uid</span></li>""" +
            """<li><em>用户组</em><span class="group">${esc(u.group)}</span></li><li><em>主题数</em><span class="threads">${data.threads.values.count { it.authorId == uid }}</span></li></ul>
<a class="user_threads" href="${r.link("home.php?mod=space&uid=$uid&do=thread&view=me&type=thread")}">主题</a>
$mine</div>""")
    }

    private fun userThreads(r: Req): Resp {
        val uid = r.int("uid") ?: r.uid
        if (uid == 0) return needLogin(r)
        val u = data.users[uid] ?: return message(r, "抱歉，您指定的用户空间不存在")
        val (items, page, pages) = paged(data.threads.values.filter { it.authorId == uid }.sortedByDescending { it.dateline }, r.int("page"), 20)
        return html(r, u.username + "的主题", "pg_space", threadList(r, data, items, "还没有相关的帖子") + "\n" +
            pager(r, "home.php?mod=space&uid=$uid&do=thread&view=me&type=thread", page, pages))
    }

    private fun blacklist(r: Req): Resp {
        if (r.uid == 0) return needLogin(r)
        val rows = data.blacklist.entries.joinToString("\n") { (uid, name) ->
            """<li id="friend_${uid}_li" data-uid="$uid"><h4><a href="${r.link("home.php?mod=space&uid=$uid")}" title="${esc(name)}">${esc(name)}</a></h4>""" +
                """<a class="delete" id="a_friend_del_$uid" href="${r.link("home.php?mod=spacecp&ac=friend&op=blacklist&subop=delete&uid=$uid&formhash=${r.formhash}")}">移除</a></li>"""
        }
        return html(r, "黑名单", "pg_space", """<form id="blackform" method="post" action="${r.link("home.php?mod=spacecp&ac=friend&op=blacklist&start=")}"><input type="hidden" name="formhash" value="${r.formhash}"><input type="text" name="username" class="px"><button type="submit" name="blacklistsubmit" value="true">添加</button></form>
<ul id="friend_ul" class="buddy">
$rows
</ul>${if (data.blacklist.isEmpty()) "<p class=\"emp\">没有相关成员</p>" else ""}""")
    }

    private fun blacklistOp(r: Req): Resp {
        if (r.uid == 0) return needLogin(r)
        if (badHash(r)) return invalid(r)
        if (r.p("subop") == "delete") r.int("uid")?.let { data.blacklist.remove(it) }
        else {
            val u = data.user(r.p("username")?.trim() ?: "") ?: return message(r, "抱歉，您指定的用户空间不存在")
            data.blacklist[u.uid] = u.username
        }
        return message(r, "操作成功", SUCCESS)
    }

    private fun login(r: Req): Resp = when (r.p("action")) {
        "logout" -> {
            if (badHash(r)) invalid(r) else {
                data.sessions.remove(r.cookies[COOKIE_PREFIX + "auth"])
                message(r, "您已退出站点，现在将以游客身份转入退出前页面", SUCCESS, headers = listOf("Set-Cookie" to "${COOKIE_PREFIX}auth=; path=/; Max-Age=0"))
            }
        }
        "login" -> if (r.p("loginsubmit") == null) html(r, "登录", "pg_member",
            """<form id="loginform" method="post" action="${r.link("member.php?mod=logging&action=login&loginsubmit=yes")}"><input type="hidden" name="formhash" value="${r.formhash}"><input type="text" name="username" id="username"><input type="password" name="password" id="password"><button type="submit" name="loginsubmit" value="true">登录</button></form>""")
        else {
            val u = data.user(r.p("username")?.trim() ?: "")?.takeIf { it.password == r.p("password") }
            if (u == null) message(r, "登录失败，您还可以尝试 4 次") else message(r, "欢迎您回来，${u.username}", SUCCESS,
                headers = listOf("Set-Cookie" to "${COOKIE_PREFIX}saltkey=$SALTKEY; path=/", "Set-Cookie" to "${COOKIE_PREFIX}auth=${data.logIn(u.uid)}; path=/; HttpOnly"))
        }
        else -> notFound()
    }

    /** A DNS over HTTPS answer to the query in dns=: its header and question, then 127.0.0.1 for a type A question. */
    private fun dnsQuery(r: Req): Resp {
        val q = runCatching { Base64.getUrlDecoder().decode(r.p("dns")) }.getOrNull()?.takeIf { it.size > 12 }
            ?: return Resp(400, "text/plain", "bad dns query".toByteArray())
        var end = 12
        while (q[end] != 0.toByte()) end += (q[end].toInt() and 0xff) + 1
        val typeA = q[end + 1] == 0.toByte() && q[end + 2] == 1.toByte()
        val header = byteArrayOf(q[0], q[1], 0x81.toByte(), 0x80.toByte(), 0, 1, 0, if (typeA) 1 else 0, 0, 0, 0, 0)
        val answer = if (!typeA) byteArrayOf() else byteArrayOf(0xC0.toByte(), 0x0C, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 0, 0, 1)
        return Resp(200, "application/dns-message", header + q.copyOfRange(12, end + 5) + answer)
    }

    private fun releases(r: Req, repo: String): Resp {
        val arr = JSONArray()
        data.releases.filter { !it.draft }.sortedByDescending { it.publishedAt }.take(r.int("per_page") ?: 30).forEach { rel ->
            val id = 1000 + data.releases.indexOf(rel)
            arr += JSONObject().apply {
                put("id", id); put("tag_name", rel.tagName); put("name", rel.name); put("body", rel.body)
                put("html_url", "$baseUrl/$repo/releases/tag/${rel.tagName}"); put("draft", rel.draft); put("prerelease", rel.prerelease)
                put("published_at", rel.publishedAt)
                put("assets", JSONArray().apply {
                    rel.assets.forEachIndexed { j, a ->
                        add(JSONObject().apply {
                            put("id", id * 10 + j); put("name", a.name); put("size", a.size); put("content_type", "application/vnd.android.package-archive")
                            put("browser_download_url", "$baseUrl/$repo/releases/download/${rel.tagName}/${a.name}")
                        })
                    }
                })
            }
        }
        return Resp(200, "application/json; charset=utf-8", arr.toJSONString().toByteArray())
    }

    companion object {
        const val COOKIE_PREFIX = "yamibo_2132_"
        const val SIGN_PLUGIN = "yamibo_sign"
        const val SALTKEY = "standin1"
        private val THREAD_HTML = Regex("/thread-(\\d+)-(\\d+)-\\d+\\.html")
        private val FORUM_HTML = Regex("/forum-(\\d+)-(\\d+)\\.html")
        private val RELEASES = Regex("/repos/([^/]+/[^/]+)/releases")
        private val DOWNLOAD = Regex("/([^/]+/[^/]+)/releases/download/([^/]+)/([^/]+)")
        private val RELEASE_TAG = Regex("/([^/]+/[^/]+)/releases/tag/([^/]+)")
        private var current: ForumStandIn? = null

        /** Starts the shared stand-in, or returns it when it runs. */
        @JvmStatic @Synchronized fun start(): ForumStandIn = current ?: ForumStandIn().also { current = it }
        @JvmStatic fun shared(): ForumStandIn = start()

        @JvmStatic fun formhash(saltkey: String, uid: Int): String =
            MessageDigest.getInstance("SHA-1").digest("$saltkey|$uid".toByteArray()).joinToString("") { "%02x".format(it) }.take(8)

        /** The Cookie header value of a logged-in session of [uid] (the tester by default). */
        @JvmStatic fun loginCookie(uid: Int = ForumData.TESTER_UID) = "${COOKIE_PREFIX}saltkey=$SALTKEY; ${COOKIE_PREFIX}auth=${ForumData.tokenOf(uid)}"
        @JvmStatic fun testerFormhash() = formhash(SALTKEY, ForumData.TESTER_UID)
    }
}
