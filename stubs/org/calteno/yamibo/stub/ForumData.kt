// Stand-in for the forum's database (a Discuz! X forum) and for the GitHub releases list: the small,
// mutable data set that ForumStandIn serves. Test support only; see ForumStandIn.kt for the contract.
package org.calteno.yamibo.stub

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

class Board(val fid: Int, val name: String, var needLogin: Boolean = false)

class User(val uid: Int, val username: String, val password: String = "secret", val group: String = "会员")

/** One floor of a thread. [images] are attachment paths such as "data/attachment/forum/202501/03/100001_1.png". */
class Post(
    val pid: Int, val tid: Int, val authorId: Int, val author: String, val dateline: Long,
    var message: String, val images: MutableList<String> = mutableListOf(),
    /** "2025-1-2 12:34" when edited: shown as `<i class="pstatus"> 本帖最后由 AUTHOR 于 TIME 编辑 </i>`. */
    var editTime: String? = null,
)

class ForumThread(
    val tid: Int, val fid: Int, var subject: String, val authorId: Int, val author: String, val dateline: Long,
    var views: Int, val posts: MutableList<Post> = mutableListOf(), val tags: MutableList<Int> = mutableListOf(),
) {
    val replies get() = posts.size - 1
    val lastpost get() = posts.lastOrNull()?.dateline ?: dateline
    val images get() = posts.flatMap { it.images }
}

class Favorite(val favid: Int, val uid: Int, val tid: Int, val title: String, val dateline: Long)

class ReleaseAsset(val name: String, val size: Int)

class Release(
    val tagName: String, val name: String, val body: String, var prerelease: Boolean, var draft: Boolean,
    var publishedAt: String, val assets: List<ReleaseAsset> = listOf(ReleaseAsset("app-release.apk", 4096)),
)

class ForumData {
    val boards = LinkedHashMap<Int, Board>()
    val users = LinkedHashMap<Int, User>()
    val threads = LinkedHashMap<Int, ForumThread>()
    /** Favorites of every user (the seed has the tester's); the page lists the logged-in user's. */
    val favorites = mutableListOf<Favorite>()
    /** tag id → tag name; a thread's tags are in [ForumThread.tags]. */
    val tags = LinkedHashMap<Int, String>()
    /** The logged-in user's forum blacklist: uid → username (one list, kept for whoever is logged in). */
    val blacklist = LinkedHashMap<Int, String>()
    /** Days on which the logged-in user signed in (one record, kept for whoever is logged in). */
    val signedDates = mutableSetOf<LocalDate>()
    /** Minimum seconds between two searches of one user (guests count as uid 0). */
    var searchCooldownSeconds = 10
    val lastSearchAt = mutableMapOf<Int, Long>()
    /** Past searches; searchid = index + 1. */
    val searches = mutableListOf<String>()
    val releases = mutableListOf<Release>()
    /** auth cookie value → uid. */
    val sessions = mutableMapOf<String, Int>()
    /** Attachment paths (or their ends, e.g. a file name) that answer 404. */
    val failedImages = mutableSetOf<String>()
    /** Set to move "today" for the sign-in; null = the date now in the forum's zone (Asia/Shanghai). */
    var todayOverride: LocalDate? = null
    private var nextPid = 100001
    private var nextFavid = 800001

    init { reset() }

    fun today(): LocalDate = todayOverride ?: LocalDate.now(ZONE)
    fun user(name: String) = users.values.firstOrNull { it.username == name }
    fun post(pid: Int): Post? = threads.values.firstNotNullOfOrNull { t -> t.posts.firstOrNull { it.pid == pid } }
    fun tidsOfTag(id: Int) = threads.values.filter { id in it.tags }.map { it.tid }
    fun failImage(name: String) { failedImages += name }
    fun logOut(uid: Int = TESTER_UID) { sessions.values.removeAll { it == uid } }
    fun logIn(uid: Int = TESTER_UID): String = tokenOf(uid).also { sessions[it] = uid }

    /** Makes v1.6.24 (a draft, so absent from the list, by default) published and newest. */
    fun publishNewerRelease() {
        releases.first { it.tagName == "v1.6.24" }.apply { draft = false; publishedAt = Instant.now().toString().substringBefore('.') + "Z" }
    }

    /** Appends a floor to a thread (e.g. a new chapter, for update checks) and returns it. */
    fun addPost(tid: Int, authorId: Int, message: String, images: Int = 0, dateline: Long? = null): Post {
        val t = threads.getValue(tid)
        val time = dateline ?: maxOf(t.lastpost + 600, Instant.now().epochSecond)
        val pid = nextPid++
        val day = Instant.ofEpochSecond(time).atZone(ZONE)
        val dir = "data/attachment/forum/%04d%02d/%02d".format(day.year, day.monthValue, day.dayOfMonth)
        return Post(pid, tid, authorId, users.getValue(authorId).username, time, message,
            MutableList(images) { "$dir/${pid}_${it + 1}.png" }).also { t.posts += it }
    }

    fun addThread(tid: Int, fid: Int, subject: String, authorId: Int, dateline: Long, views: Int = 100, tags: List<Int> = emptyList()) =
        ForumThread(tid, fid, subject, authorId, users.getValue(authorId).username, dateline, views, tags = tags.toMutableList())
            .also { threads[tid] = it }

    fun addFavorite(uid: Int, tid: Int, dateline: Long = Instant.now().epochSecond) =
        Favorite(nextFavid++, uid, tid, threads[tid]?.subject ?: "tid $tid", dateline).also { favorites += it }

    /** Restores the seed data. */
    fun reset() {
        boards.clear(); users.clear(); threads.clear(); favorites.clear(); tags.clear(); blacklist.clear()
        signedDates.clear(); lastSearchAt.clear(); searches.clear(); releases.clear(); sessions.clear()
        failedImages.clear(); todayOverride = null; searchCooldownSeconds = 10; nextPid = 100001; nextFavid = 800001
        seed()
    }

    private fun seed() {
        listOf(Board(MANGA_FID, "中文百合漫画区"), Board(NOVEL_FID, "文學區"), Board(OTHER_FID, "百合综合讨论区"))
            .forEach { boards[it.fid] = it }
        listOf(User(TESTER_UID, "tester"), User(2001, "白鸟"), User(2002, "读者甲"), User(2003, "月影"),
            User(2004, "星屑汉化"), User(2005, "路人乙"), User(2006, "百合控")).forEach { users[it.uid] = it }
        tags += mapOf(101 to "花与星", 102 to "百合短篇", 103 to "原创", 104 to "夏日长廊")
        val h = 3600L
        val replies = listOf("好看！期待更新～", "感谢分享", "沙发", "催更催更", "太甜了")
        val readers = listOf(2002, 2005, 2006)

        // Novel A: 36 floors (4 pages, 27 chapters by the author, replies every 4th floor), images, edits.
        addThread(20001, NOVEL_FID, "【原创】星之海", 2001, BASE, 5230, listOf(103))
        var ch = 0
        for (i in 0 until 36) {
            if (i % 4 == 3) addPost(20001, readers[i % 3], replies[i % 5], dateline = BASE + i * 24 * h)
            else {
                ch++
                val p = addPost(20001, 2001, chapter("第${cn(ch)}章 ${NAMES[ch % NAMES.size]}", ch), if (ch == 5 || ch == 12) 1 else 0, BASE + i * 24 * h)
                if (ch == 2 || ch == 10 || ch == 27) p.editTime = fmtDate(p.dateline + 2 * h)
            }
        }
        // Novel B: 14 floors (2 pages), "第N话" headings, a cover image in the first floor.
        addThread(20002, NOVEL_FID, "【翻译】月下的约定", 2003, BASE + 5 * h, 2100)
        ch = 0
        for (i in 0 until 14) {
            if (i == 4 || i == 9) addPost(20002, readers[i % 3], replies[i % 5], dateline = BASE + 5 * h + i * 48 * h)
            else { ch++; addPost(20002, 2003, chapter("第${ch}话 ${NAMES[(ch + 3) % NAMES.size]}", ch), if (ch == 1) 1 else 0, BASE + 5 * h + i * 48 * h) }
        }
        threads[20002]!!.posts.last().editTime = "2025-3-1 21:05"
        // Novel C: one page.
        addThread(20003, NOVEL_FID, "【原创】春日来信（短篇）", 2001, BASE + 30 * 24 * h, 860, listOf(103))
        listOf("序章 信", "第一章 回信", "终章 春日").forEachIndexed { i, t -> addPost(20003, 2001, chapter(t, i + 7), dateline = BASE + (30 * 24 + i) * h) }

        // Manga: 26 threads (2 board pages). 30001-30003 a tagged series of 2 pages each; 30004 3 pages of
        // images; 30005 no images; 30006-30026 one floor of 3 images each.
        for (n in 1..3) {
            addThread(30000 + n, MANGA_FID, "【星屑汉化】花与星 第${n}话", 2004, BASE + n * 6 * h, 900 + n, listOf(101))
            for (i in 0 until 12) addPost(30000 + n, 2004, if (i == 0) "汉化：星屑汉化组<br />\r\n花与星 第${n}话" else "P${i + 1}", 2, BASE + n * 6 * h + i * 60)
        }
        addThread(30004, MANGA_FID, "【星屑汉化】夏日长廊 第1卷", 2004, BASE + 24 * h, 3300, listOf(104))
        for (i in 0 until 28) {
            if (i == 7 || i == 15 || i == 22) addPost(30004, readers[i % 3], replies[i % 5], dateline = BASE + 24 * h + i * 60)
            else addPost(30004, 2004, if (i == 0) "夏日长廊 第1卷<br />\r\n汉化：星屑汉化组" else "第${i + 1}楼", 2, BASE + 24 * h + i * 60)
        }
        addThread(30005, MANGA_FID, "【求助】求一部漫画的名字", 2005, BASE + 30 * h, 120)
        addPost(30005, 2005, "记得是两个女孩子在海边的故事，有人知道名字吗？", dateline = BASE + 30 * h)
        addPost(30005, 2006, "是不是《夏日长廊》？", dateline = BASE + 31 * h)
        for (n in 6..26) {
            val by = if (n % 2 == 0) 2004 else 2006
            addThread(30000 + n, MANGA_FID, "【汉化】百合短篇 第${n}号", by, BASE + n * 6 * h, 400 + n * 7, if (n <= 15) listOf(102) else emptyList())
            addPost(30000 + n, by, "百合短篇 第${n}号", 3, BASE + n * 6 * h)
            repeat(n % 3) { addPost(30000 + n, readers[it], replies[(n + it) % 5], dateline = BASE + n * 6 * h + (it + 1) * h) }
        }
        // Other board.
        listOf("【公告】版规与发帖须知", "【闲聊】今天的晚饭吃什么", "【活动】年度百合作品推荐征集").forEachIndexed { i, s ->
            addThread(40001 + i, OTHER_FID, s, if (i == 0) 2006 else 2002, BASE + i * 12 * h, 60 + i)
            addPost(40001 + i, if (i == 0) 2006 else 2002, "$s<br />\r\n欢迎大家参与讨论。", dateline = BASE + i * 12 * h)
            addPost(40001 + i, 2005, replies[i], dateline = BASE + i * 12 * h + h)
        }

        // The tester's 26 favorites (2 pages): novels, manga and other threads, newest first as listed.
        val favTids = listOf(20001, 30004, 20002, 30001, 40001, 30005, 20003, 30002, 30003, 40002) + (30006..30020) + 40003
        favTids.forEachIndexed { i, tid -> addFavorite(TESTER_UID, tid, BASE + 60 * 24 * h - i * h) }
        blacklist[2005] = "路人乙"
        signedDates += today().minusDays(1)
        sessions[tokenOf(TESTER_UID)] = TESTER_UID
        releases += Release("v1.6.24", "v1.6.24", "- 修复若干问题\n- 优化阅读器翻页", false, true, "2025-03-01T10:00:00Z")
        releases += Release("v1.6.23", "v1.6.23", "- 收藏页支持置顶", false, false, "2025-02-01T10:00:00Z")
        releases += Release("v1.6.23-beta1", "v1.6.23-beta1", "- 测试版", true, false, "2025-01-20T10:00:00Z")
        releases += Release("v1.6.22", "v1.6.22", "- 漫画目录", false, false, "2025-01-05T10:00:00Z")
    }

    companion object {
        const val TESTER_UID = 1001
        const val MANGA_FID = 30
        const val NOVEL_FID = 49
        const val OTHER_FID = 16
        /** 2025-01-01 08:00 in the forum's zone: the seed's first dateline. */
        const val BASE = 1735689600L
        val ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
        fun tokenOf(uid: Int) = "auth${uid}x" + Integer.toHexString((uid * 2654435761L).toInt())
        fun fmtDate(epoch: Long): String = Instant.ofEpochSecond(epoch).atZone(ZONE).let {
            "${it.year}-${it.monthValue}-${it.dayOfMonth} %02d:%02d".format(it.hour, it.minute)
        }
        private val NAMES = listOf("启程", "灯塔", "海风", "来信", "雨后", "约定", "归途", "星光", "黄昏")
        private val LINES = listOf(
            "夜风吹过港口，灯塔的光一圈一圈地扫过海面。", "她把信纸折好，放进外套的口袋里。", "“明天还会见面吗？”少女轻声问道。",
            "钟声响起的时候，教室里只剩下她们两个人。", "雨停了，街道上的水洼映着淡蓝色的天空。", "她第一次觉得，等待也可以是一件温柔的事。",
            "列车穿过隧道，窗外的景色忽明忽暗。", "书页之间夹着一片早已干枯的樱花。", "“我一直都在这里。”她笑着回答。",
            "远处传来海鸥的叫声，像是在为谁送行。",
        )
        fun cn(n: Int): String {
            val d = "零一二三四五六七八九"
            return when {
                n < 10 -> d[n].toString()
                n < 20 -> "十" + (if (n % 10 > 0) d[n % 10].toString() else "")
                else -> "${d[n / 10]}十" + (if (n % 10 > 0) d[n % 10].toString() else "")
            }
        }
        /** A chapter's message HTML: the heading line, then 8 indented paragraphs of 3 sentences. */
        fun chapter(heading: String, seed: Int) = "$heading<br />\r\n<br />\r\n" + (0 until 8).joinToString("<br />\r\n") { p ->
            "　　" + (0 until 3).joinToString("") { LINES[(seed + p * 3 + it) % LINES.size] }
        }
    }
}
