/*
 * Builds a dark colour scheme for a Discuz-based forum as a list of CSS lines, covering both the
 * mobile templates and the desktop shell, thread, forum-list, search, space and editor pages. The
 * body rule first overrides the site's --dz-* and --yami-* custom properties, so elements that
 * read those variables turn dark without their own selectors. Page-specific rules follow, scoped
 * by body classes or ids such as .pg_viewthread, .pg_forumdisplay, #nv_search and #space. Every
 * declaration carries !important so it can win over the site's own stylesheet and its inline
 * styles.
 */
package org.calteno.yamibo.novel.util.theme

internal val DARK_MODE_CSS_RULES_CLASSIC = """
/* === CSS 变量覆盖 === */
body {
--dz-BG-body: #0d141d !important;
--dz-BG-0: #182332 !important;
--dz-BG-5: #1f2c3d !important;
--dz-BG-6: #3c5677 !important;
--dz-FC-fff: #edf4fb !important;
--dz-FC-333: #c7d8ea !important;
--dz-FC-666: #acbed1 !important;
--dz-FC-999: #8099b2 !important;
--dz-FC-ccc: #95acc4 !important;
--dz-FC-aaa: #6f89a3 !important;
--dz-BOR-ed: #274766 !important;
--dz-FC-color: #c7d8ea !important;
/* 手机版主题色（填充按钮/标签指示条等用的棕色 #551200）改为深色主题蓝 */
--dz-BG-color: #4ea1ff !important;
/* 手机版顶栏/面板的棕色与米色主题变量改为深色 */
--yami-title-bg: #121b27 !important;
--yami-title-text: #edf4fb !important;
--yami-panel-bg: #182332 !important;
}
/* === 页面根背景 === */
html, body { background: #0d141d !important; }
/* === Desktop Discuz shell === */
#toptb, #hd, #hd .hdc, #nv, #mu, #pt, #ct, #wp, #ft { background: #0d141d !important; border-color: #274766 !important; }
#toptb, #toptb a, #hd, #hd a, #nv, #nv a, #mu, #mu a, #pt, #pt a, #ft, #ft a { color: #c7d8ea !important; }
#nv, #nv ul, #nv li, #nv li a { background: #121b27 !important; border-color: #274766 !important; }
#nv li.a, #nv li.a a, #nv li a:hover { background: #274766 !important; color: #ffffff !important; }
#qmenu, #qmenu_menu, #visitedforums_menu, #fjump_menu { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* 家园/空间页（pg_space/pg_spacecp）顶部自定义导航条容器：站点原为米色，单独补深色（背景重写为 background-color，保留可能的背景图）。内部 .nvv/.z 主导航与 .header-tool 用户工具的文字/链接已由 .z/.y/.pg_space a 等规则覆盖。 */
.oyheader, .header-stackup { background: #0d141d !important; border-color: #274766 !important; }
/* 论坛首页/页头的百合会 logo（#boardlogo）与搜索页 logo（#searchlogo）是棕红色图，深色页头上几乎贴底看不见， */
/* 用暗黑图片惯用滤镜反相点亮、保留暖色调，让它变成清晰可见的浅色 logo。 */
#boardlogo, .boardlogo, #searchlogo, .searchlogo { filter: invert(1) hue-rotate(180deg) !important; }
/* === 主容器 === */
.wp, #wp, .content, .main, .wrapper { background: #0d141d !important; }
/* === 顶部导航栏 === */
.header { background: #121b27 !important; border-color: #274766 !important; }
.header, .header h2, .header h2 a, .header a { color: #edf4fb !important; }
.header_toplogo { background: #121b27 !important; }
.header_toplogo p { color: #edf4fb !important; }
/* === 顶部更多菜单 (只看楼主/倒序/返回首页/电脑版) === */
#nav-more-menu { background: #182332 !important; }
.nav-more-item { color: #c7d8ea !important; }
.nav-more-item-text { color: #c7d8ea !important; }
.nav-more-item svg { fill: #c7d8ea !important; color: #c7d8ea !important; }
/* === 导航标签 (只看楼主/倒序/阅读模式等) === */
.sq_nav, .thread_nav, .sq_nav ul, .thread_nav ul { background: #121b27 !important; }
.sq_nav a, .thread_nav a { color: #acbed1 !important; }
.sq_nav .a a, .thread_nav .a a, .sq_nav a.active, .thread_nav a.active { color: #fff !important; background: #274766 !important; }
/* === 板块导航 .z (分区/标签) === */
.z, .vertical_tab { background: #121b27 !important; }
.z a, .vertical_tab a { color: #acbed1 !important; }
.z .a, .vertical_tab .a, .z a.active, .vertical_tab a.active { color: #ffffff !important; background: #274766 !important; }
.plc .z, .plc .flex-2, .plc .xg1, .plc .xw1 { background: #182332 !important; }
/* === 板块顶部信息栏 === */
.forumdisplay-top { background: #182332 !important; }
.forumdisplay-top h2, .forumdisplay-top h2 a { color: #edf4fb !important; }
.forumdisplay-top p, .forumdisplay-top p span { color: #acbed1 !important; }
${"/* === \u93ba\u6391\u7c2d\u93cd\u56e9\ue137\u7035\u8270\u57c5 (\u934f\u3129\u5134/\u93c8\u20ac\u93c2?\u9411\ue162\u68ec/\u93c2\u677f\u7b18/\u7eee\u60e7\u5d15) === */"}
.dhnav_box, #dhnav, #dhnav_li { background: #121b27 !important; }
.dhnav_box a, #dhnav a { color: #acbed1 !important; }
.dhnav_box .mon a, #dhnav .mon a { color: #ffffff !important; }
.tabs a.mon, .dhnv a.mon, #dhnav_li li.mon { border-bottom-color: #666666 !important; }
.dhnavs_box, #dhnavs { background: #121b27 !important; }
#dhnavs .swiper-slide a { color: #acbed1 !important; }
#dhnavs_li li.mon, #dhnavs_li li.active, #dhnavs_li li[aria-selected="true"] { background-color: transparent !important; border-radius: 0 !important; box-shadow: none !important; }
#dhnavs_li li.mon a, #dhnavs_li li.active a, #dhnavs_li li[aria-selected="true"] a { background-color: #274766 !important; color: #ffffff !important; border-radius: 4px !important; box-shadow: none !important; font-weight: 400 !important; }
.dhnav_box .mon, #dhnav .mon, #dhnav_li li.mon, .tabs a.mon, .dhnv a.mon { background-color: #274766 !important; color: #ffffff !important; border-bottom-color: #4ea1ff !important; }
/* === 论坛列表容器 === */
.forumlist, .forumlist > div, .forumlist .mlist1 { background: #0d141d !important; }
.forumlist .subforumshow { background: #121b27 !important; }
/* === 分区标题栏 === */
.subforumshow { background: #121b27 !important; border-color: #274766 !important; }
.subforumshow h2 a { color: #c7d8ea !important; }
.subforumshow i { color: #8099b2 !important; }
.subforumshow { color: #acbed1 !important; }
.murl .mtit, .sub-forum .murl .mtit { color: #c7d8ea !important; }
/* === 板块列表页(含内部a标签背景覆盖) === */
.mlist1, .mlist1 ul, .mlist1 li, .mlist1 li a, .mlist1 li span { background: #182332 !important; }
.mlist1 li { border-color: #223247 !important; }
.mlist1 .mtit { color: #edf4fb !important; }
.mlist1 .mtxt { color: #95acc4 !important; }
.mlist1 .mnum { color: #6f89a3 !important; }
/* === 通用板块容器 (Discuz 模板) === */
.bm, .bm_c, .bm_h { background: #182332 !important; border-color: #274766 !important; }
.bm_h, .bm_h h2, .bm_h a { color: #c7d8ea !important; }
/* === 帖子列表 === */
.tl_bm, .tl_bm ul, .tl_bm li, .tl_bm li a { background: #182332 !important; }
.threadlist { background: #121b27 !important; }
.threadlist li, .threadlist li a { background: #182332 !important; }
.tl_bm li, .threadlist li { border-color: #223247 !important; }
.tl_bm a, .threadlist a { color: #c7d8ea !important; }
/* === Desktop forum display === */
.pg_forumdisplay #ct, .pg_forumdisplay #threadlist, .pg_forumdisplay .tl, .pg_forumdisplay .tl table, .pg_forumdisplay .tl tbody { background: #0d141d !important; border-color: #274766 !important; }
.pg_forumdisplay #threadlist .bm, .pg_forumdisplay #threadlist .bm_c, .pg_forumdisplay .tl th, .pg_forumdisplay .tl td { background: #182332 !important; border-color: #274766 !important; }
.pg_forumdisplay .tl .th, .pg_forumdisplay .tl .ts th, .pg_forumdisplay .tl .ts td, .pg_forumdisplay #forumnewshow, .pg_forumdisplay #hiddenthread { background: #121b27 !important; color: #c7d8ea !important; border-color: #274766 !important; }
.pg_forumdisplay .tl tr:hover th, .pg_forumdisplay .tl tr:hover td, .pg_forumdisplay .tl .threadpre td, .pg_forumdisplay .tl .threadpre:hover td { background: #1f2c3d !important; }
.pg_forumdisplay .tl a, .pg_forumdisplay .ttp a, .pg_forumdisplay .ttp strong, .pg_forumdisplay .tps a { color: #7dbdf2 !important; }
.pg_forumdisplay .ttp a, .pg_forumdisplay .ttp strong, .pg_forumdisplay .subtsm, .pg_forumdisplay .pop_moremenu li { background: #1f2c3d !important; border-color: #3c5677 !important; }
.pg_forumdisplay .ttp .a a, .pg_forumdisplay .pop_moremenu a.xw1 { background: #274766 !important; color: #ffffff !important; border-color: #4ea1ff !important; }
.pg_forumdisplay #autopbn, .pg_forumdisplay .pgbtn a, .pg_forumdisplay a.icon_up, .pg_forumdisplay #vfastpost { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg_forumdisplay .pg label, .pg_forumdisplay #typeid_fast_ctrl { background: #223247 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* Desktop ranklist side tabs. Selected li.a kept a light tan background. */
.pg_ranklist .tbn, .pg_ranklist .tbn ul, .pg_ranklist .tbn li { background: #182332 !important; border-color: #274766 !important; }
.pg_ranklist .tbn li a { background: transparent !important; color: #c7d8ea !important; }
.pg_ranklist .tbn li.a, .pg_ranklist .tbn li.a a, .pg_ranklist .tbn li.cl.a a { background: #274766 !important; color: #ffffff !important; border-color: #4ea1ff !important; }
.pg_forumdisplay #fastpostform .tedt, .pg_forumdisplay #fastpostform .tedt .bar, .pg_forumdisplay #fastpostform .tedt .area, .pg_forumdisplay #fastpostform label { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg_forumdisplay #vfastpost #vf_b button { background: #274766 !important; color: #ffffff !important; border-color: #4b6a8f !important; text-shadow: none !important; }
.pg_forumdisplay .tl th, .pg_forumdisplay .tl td, .pg_forumdisplay .tl .th, .pg_forumdisplay .tl .threadpre .threadpretd, .pg_forumdisplay .subtsm, .pg_forumdisplay #autopbn, .pg_forumdisplay a.icon_up { border-color: #274766 !important; }
/* === 电脑版搜索结果页（search.php，body#nv_search，按真实样本适配） === */
#nv_search .mw, #nv_search .tl, #nv_search .slst, #nv_search .slst ul { background: #0d141d !important; }
#nv_search .sttl { background: #121b27 !important; border-color: #274766 !important; }
#nv_search .sttl h2, #nv_search .sttl h2 em { color: #edf4fb !important; }
#nv_search .slst li.pbw { background: #182332 !important; border-color: #274766 !important; }
#nv_search .pbw h3.xs3 a { color: #7dbdf2 !important; }
#nv_search .pbw p, #nv_search .pbw p span { color: #c7d8ea !important; }
#nv_search .pbw p.xg1 { color: #8099b2 !important; }
#nv_search .pbw p span a { color: #7dbdf2 !important; }
/* 搜索关键词高亮：站点原为纯红 font[color]，会被上方通用 font[color] 规则改成正文色而丢失高亮，用浅红恢复 */
#nv_search .pbw h3.xs3 a font[color], #nv_search .sttl .emfont { color: #ff9e9e !important; }
/* 搜索表单选项卡（帖子/群组/用户、快速/高级） */
#scform_tb a { color: #acbed1 !important; }
#scform_tb a.a { background: #274766 !important; color: #ffffff !important; border-color: #4ea1ff !important; }
/* === 帖子详情 - 标题 === */
.view_tit, .view_tit h1, .view_tit a, .view_tit em { background: #182332 !important; color: #edf4fb !important; }
/* === 帖子详情 - 楼主信息栏 === */
/* .pbr2/.pbg2 是用户侧栏的经验/积分彩条及轨道，排除以保持原色 */
.pls, .pls div:not(.pbr2):not(.pbg2), .pls a { background: #121b27 !important; }
.pls, .pls a, .pls em, .pls span { color: #c7d8ea !important; }
.pls .pbg2 { background: rgba(255,255,255,0.10) !important; }
/* === 帖子详情 - 帖子内容容器 === */
/* .pbr/.pbg 是投票结果彩条及其轨道，颜色来自内联样式，必须排除以保持原色 */
.plc, .plm, .plc div:not(.pbr):not(.pbg), .plm div:not(.pbr):not(.pbg) { background: #182332 !important; }
/* === 帖子详情 - 作者行 === */
.authi, .authi em, .authi a, .authi span { color: #acbed1 !important; }
/* === 帖子详情 - 文本颜色 === */
.message, .postmessage, .t_f, .t_msgfont, .message div, .t_f div { color: #c7d8ea !important; }
/* === 帖子中的链接 === */
.message a, .postmessage a, .t_f a, .t_msgfont a { color: #7dbdf2 !important; }
/* === Unify link color: posters often wrap links in <font color> or inline */
/* color styles (brown/red/cyan...). Force any colored child inside a content */
/* link to the same theme link color so every link looks consistent. === */
.message a font, .message a font[color], .message a [style*="color"], .postmessage a font, .postmessage a font[color], .postmessage a [style*="color"], .t_f a font, .t_f a font[color], .t_f a [style*="color"], .t_msgfont a font, .t_msgfont a font[color], .t_msgfont a [style*="color"] { color: #7dbdf2 !important; }
/* === Inline highlight backgrounds inside post content (editor background- */
/* color picker). Light pastel highlights look wrong on dark; only neutralize */
/* the inline background-color, never background-image, to keep inline images. === */
.message [style*="background-color"], .postmessage [style*="background-color"], .t_f [style*="background-color"], .t_msgfont [style*="background-color"] { background-color: transparent !important; }
/* === 分页导航 === */
.pgs, .pgs a, .pg, .pg a { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.page { background: #0d141d !important; }
.page a { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pgs .pg strong, .pg strong, .page strong { background: #3c5677 !important; color: #fff !important; }
/* Desktop pagination jump label: input.px is themed globally, but the enclosing label/span kept light backgrounds on many pages. */
.pg label, .pg label span, .pgs label, .pgs label span { background: #1f2c3d !important; background-image: none !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg label input.px, .pgs label input.px { background-color: #223247 !important; background-image: none !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* === Discuz 颜色工具类 === */
.xi1 { color: #edf4fb !important; }
.xi2 { color: #c7d8ea !important; }
.xg1, .xg1 a { color: #acbed1 !important; }
.xg2, .xg2 a { color: #95acc4 !important; }
/* === 帖子元信息 === */
.num, .views, .replies { color: #8099b2 !important; }
.ts, .time { color: #6f89a3 !important; }
.pipe { color: #3c5677 !important; }
/* === 锁/图章/图标 === */
.lock, .closed, .icn, .attach, .tattl { color: #8099b2 !important; }
/* === 窗口/对话框 === */
.dialog, .ui-dialog, .bootstrap-dialog, .pop, .p_pop, .p_pop div { background: #182332 !important; color: #c7d8ea !important; }
.dialog a, .ui-dialog a, .p_pop a { color: #c7d8ea !important; }
/* === 底部回复栏 === */
.foot_reply, .f_c, .foot, #f_c { background: #182332 !important; border-color: #274766 !important; }
.foot_reply a, .f_c a, .foot a { color: #c7d8ea !important; }
.viewt-reply, .viewt-reply a { background: #274766 !important; color: #fff !important; }
.fico-launch, .dm-star, .fico-reply, .fico-favorite, .fico-share, .fico { color: #c7d8ea !important; }
/* === 个人中心导航 === */
.my, .my a, .my i, .my span { color: #c7d8ea !important; }
.mz, .mz a, .mz i, .mz span { color: #acbed1 !important; }
${"/* === \u6d93\ue043\u6c49\u6d93\ue15e\u7e3e\u9354\u71bb\u5158\u9352\u6944\u3003 (\u935a\ue0a2\u5534\u95ae?a \u93cd\u56e9\ue137\u9473\u5c7e\u6ad9\u7455\u55d9\u6d0a) === */"}
.myinfo_list_ico, .myinfo_list_ico ul { background: #182332 !important; }
.myinfo_list_ico li  { background: #182332 !important; }
.myinfo_list_ico li a { background: #121b27 !important; }
.myinfo_list_ico li { border-color: #223247 !important; }
.myinfo_list_ico li a { color: #c7d8ea !important; }
.myinfo_list_ico li i { color: #edf4fb !important; }
${"/* === \u6d93\ue043\u6c49\u6d93\ue15e\u7e3e\u934f\u6735\u7cac\u9356\u54c4\u6f61 === */"}
.myinfo, .myinfo_menu, .profile_section, .profile_section a { background: #182332 !important; }
.myinfo a, .myinfo_menu a { color: #c7d8ea !important; }
.myinfo_list, .myinfo_list li { border-color: #223247 !important; }
.myinfo_list li span { color: #acbed1 !important; }
/* 手机版个人资料页「设置」等 .mtxt 胶囊按钮，背景用的是未重映射的橙色 --dz-BG-3(#FF9900)， */
/* 深色下刺眼，单独改成主题按钮蓝灰 + 浅字（不动全局 --dz-BG-3，其它原色元素不受影响）。 */
.myinfo_list li span.mtxt { background-color: #274766 !important; }
.myinfo_list li span.mtxt, .myinfo_list li span.mtxt a { color: #edf4fb !important; }
.myinfo_list b { color: #c7d8ea !important; }
.mtag, .profile_tag { color: #8099b2 !important; }
${"/* === \u741b\u3126\u7278 === */"}
table, tbody, td, th, .t_table, .t_table td, .t_table th { background: #182332 !important; color: #c7d8ea !important; border-color: #223247 !important; }
/* Desktop darkroom table: username links and alternating rows use a separate Discuz table. */
#darkroomtable, #darkroomtable th, #darkroomtable td { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
#darkroomtable tr.alt td { background: #1f2c3d !important; }
#darkroomtable a { background: transparent !important; color: #7dbdf2 !important; }
${"/* === \u6924\u4f43\u527c === */"}
.footer, #footer { background: #121b27 !important; color: #8099b2 !important; border-color: #274766 !important; }
.footer a, #footer a { color: #8099b2 !important; }
.footer-nv, .footer-copy, .footer-copy a { background: #121b27 !important; color: #8099b2 !important; }
/* 底部版本切换条：可切换的链接（电脑版/新站）用亮色，当前模式 .mon（手机版）保持暗灰，恢复站点原有的明暗区分 */
.footer-nv a { background: #121b27 !important; color: #c7d8ea !important; }
.footer-nv a.mon, .footer .mon { color: #6f89a3 !important; }
${"/* === input/select \u93ba\u0442\u6b22 === */"}
input, select, textarea { background: #223247 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
${"/* === \u5bee\u66e0\u6564/\u6d60\uff47\u721c\u9367?=== */"}
blockquote, .quote, .blockcode { background: #1f2c3d !important; border-color: #3c5677 !important; color: #acbed1 !important; }
${"/* === \u9352\u55d7\u58ca\u7efe?=== */"}
hr, .line, .partition { border-color: #274766 !important; }
${"/* === \u95ab\u6c31\u7161/\u93bb\u612e\u305a\u93c9?=== */"}
.notice, .tip, .alert, .warning, .tips { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
${"/* === \u6fb6\u6751\u511a\u6748\u89c4\ue50b\u95ab\u509e\u53a4 === */"}
.avatar img, .avatar, .my_avatar img { border-color: #274766 !important; }
${"/* === \u93b8\u5910\u6333\u95ab\u6c31\u6564 === */"}
.btn, .button, button, .pn, .pnc, .mbtn { background: #274766 !important; background-image: none !important; color: #c7d8ea !important; border-color: #4b6a8f !important; box-shadow: none !important; text-shadow: none !important; }
.btn:hover, .button:hover, button:hover, .pn:hover, .pnc:hover, .mbtn:hover, .btn:focus, .button:focus, button:focus, .pn:focus, .pnc:focus, .mbtn:focus { background: #31577a !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; box-shadow: 0 0 0 2px rgba(78,161,255,0.22) !important; }
.btn:active, .button:active, button:active, .pn:active, .pnc:active, .mbtn:active { background: #223247 !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; box-shadow: none !important; }
${"/* === \u8e47\ue0a6\u20ac\u71b7\u6d16\u6fb6\u5d86\ue50b === */"}
#postform, #fastpostform, .area textarea { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
${"/* === \u9410\u7845\u760e/\u7487\u52eb\u578e\u93cd\u56ec\ue57d === */"}
.psth { background: #121b27 !important; color: #c7d8ea !important; border-color: #274766 !important; }
.psth .icon_ring { color: #8099b2 !important; }
${"/* === \u9429\ue1bc\u7d8d/\u7ed4\u72ba\u59ad\u93b6\u6a3a\u5f54\u9352\u6944\u3003 === */"}
.showcollapse_box { background: #182332 !important; border-color: #223247 !important; }
.showcollapse_title { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #274766 !important; }
.showcollapse_content { background: #182332 !important; color: #c7d8ea !important; }
.showcollapse_content a { color: #7dbdf2 !important; }
.showcollapse_gather { color: #8099b2 !important; }
${"/* === \u752f\u6827\u74d9\u9350\u5470\u4ec8\u6942\u6a39\u5bd2 (\u7455\u55d9\u6d0a inline style) \u5bee\u54c4\u57d7\u5a13\u5474\u6ace\u9359\u621d\u7b18\u6d5c\u9e3f\u569c\u752f\ufe40\u7c33\u9479?=== */"}
font[color] { color: #c7d8ea !important; }
font[color="#ff0000" i], font[color="red" i] { color: #ff6666 !important; }
${"/* === \u752f\u6827\u74d9\u6434\u66e2\u5134\u93bf\u5d84\u7d94\u93cd?(\u7487\u52eb\u578e/\u9410\u7845\u760e)  & \u9352\u6944\u3003\u6924\u7470\u7c33\u95ae\u3124\u4fca\u93ad?=== */"}
.threadlist_foot { background: #182332 !important; border-color: #274766 !important; }
/* li 直接承载的浏览/评论数文本节点（手机版海域区、我的主题列表）也要染灰，否则数字保持站点原色 */
.threadlist_foot li, .threadlist_foot a, .threadlist_foot i, .threadlist_foot em { color: #8099b2 !important; }
.threadlist_foot li { border: 1px solid #4b6a8f !important; outline: none !important; box-shadow: none !important; }
.threadlist_foot li.mr { border: none !important; }
.threadlist_foot .dm-heart, .threadlist_foot .dm-chat-s, .dm-heart, .dm-chat-s, .dm-eye-fill, .dm-chat-s-fill { color: #8099b2 !important; }
${"/* === \u752f\u6827\u74d9\u9352\u6944\u3003\u6924?- \u6924\u5815\u5134 (\u6fb6\u6751\u511a+\u9422\u3126\u57db\u935a? === */"}
.threadlist_top, .threadlist_top a, .threadlist_top .mimg, .threadlist_top .muser { background: #182332 !important; }
.threadlist_top .mmc { color: #c7d8ea !important; }
.threadlist_top .mtime { color: #6f89a3 !important; }
${"/* === \u752f\u6827\u74d9\u9352\u6944\u3003\u6924?- \u93cd\u56ec\ue57d&\u93bd\u6a3f\ue6e6 === */"}
.threadlist_tit, .threadlist_tit em, .threadlist_tit a { background: #182332 !important; color: #edf4fb !important; }
.threadlist_mes, .threadlist_mes a { background: #182332 !important; color: #95acc4 !important; }
${"/* === \u752f\u6827\u74d9\u95c2\u6751\u578e\u95c5?=== */"}
.discuz_x { background: #182332 !important; border-color: #274766 !important; }
${"/* === \u934a\u6391\u7c2d/\u9359\ue046\u6e45\u59a4\u95f4\u5bcc \u93cd?=== */"}
.txtlist, .txtlist .mtit { background: #121b27 !important; color: #c7d8ea !important; border-color: #274766 !important; }
.txtlist .ytxt, .txtlist a { color: #acbed1 !important; }
${"/* === \u752f\u6827\u74d9\u934f\u51a7\u4fca\u93ad\ue21d\ue511 === */"}
.mtime, .mtime span, .mtime em, .mtime i { color: #8099b2 !important; }
.y, .y span, .y em, .y i { color: #8099b2 !important; }
.pstatus, .pstatus font { color: #8099b2 !important; }
${"/* === \u5a34\ue1bc\u59e9\u947f\u6ec3\u5d1f (\u9365\u70b2\u57cc\u6924\u5815\u5134) === */"}
.float-menu-item { background: rgba(51, 51, 51, 0.85) !important; color: #c7d8ea !important; }
.float-menu-item svg { fill: #c7d8ea !important; color: #c7d8ea !important; }
.scrolltop, #scrolltop, #scrolltop a { background: #274766 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
${"/* === \u95ab\u6c31\u6564\u93c2\u56e8\u6e70\u7455\u55d9\u6d0a === */"}
strong, b, .strong { color: #edf4fb !important; }
sup, sub { color: #acbed1 !important; }
em:not(#poll em) { color: #c7d8ea !important; }
.display, .pi { background: #182332 !important; }
${"/* === \u6dc7\ue1bc\ue632\u6fb6\u6ec8\u68ff\u59af\u2033\u7d21\u6fb6\u6751\u511a\u741a?DOM \u705e\u509a\u5f54\u7455\u55d9\u6d0a === */"}
.plc .avatar { z-index: 10 !important; background: transparent !important; }
.plc .display, .plc .pi { background: transparent !important; }
${"/* === \u7edb\u60e7\u57cc\u6924?(hui \u5997\u55d8\u7066) === */"}
.hui-header { background: #121b27 !important; }
.hui-header h1 { color: #edf4fb !important; }
.hui-slide-menu { background: #182332 !important; }
.hui-slide-menu li { color: #c7d8ea !important; }
.hui-wrap { background: #0d141d !important; }
.hui-common-title-line { border-color: #274766 !important; }
.hui-common-title-txt { color: #c7d8ea !important; }
.hui-content { background: #182332 !important; color: #c7d8ea !important; }
.hui-media-list li { background: #182332 !important; border-color: #274766 !important; }
.hui-media-content { background: #182332 !important; }
.hui-media-content p { color: #c7d8ea !important; }
.hui-media-content a { color: #7dbdf2 !important; }
.hui-list { background: #182332 !important; }
.hui-list-text { color: #c7d8ea !important; }
.hui-center-title h2 { color: #edf4fb !important; }
.hui-button { background: #274766 !important; color: #c7d8ea !important; }
.hui-primary { background: #4ea1ff !important; color: #fff !important; }
.fl-table { background: #182332 !important; }
.fl-table th { background: #1f2c3d !important; color: #c7d8ea !important; }
.fl-table td { background: #182332 !important; color: #c7d8ea !important; }
.day { color: #c7d8ea !important; }
.day.today { background: #4ea1ff !important; color: #fff !important; }
.lunar { color: #8099b2 !important; }
.signbtn .btna, .signbtn .btna:hover, .signbtn .btna:focus, .signbtn .btna:active { background: #4ea1ff !important; color: #fff !important; border: none !important; box-shadow: none !important; outline: none !important; }
${"/* === \u9359\u621d\u7b18\u93c3\u5815\u68ff/\u59a4\u714e\u7730\u9359?=== */"}
.authi .mtit, .authi .mtime { color: #8099b2 !important; }
${"/* === PhotoSwipe\u93b8\u5910\u6333 === */"}
.pswp__button, .pswp__button:hover, .pswp__button:active { background: transparent !important; border-color: transparent !important; box-shadow: none !important; }
/* === Portal / home page modules (use background-color only, never the */
/* background shorthand, so inline background-image banners survive) === */
.catenew, .catenew > .content, .listbox { background-color: #0d141d !important; }
.listbox .module { background-color: #182332 !important; border-color: #274766 !important; }
.listbox .module, .listbox .module li, .listbox .module p, .listbox .module .ytxt { color: #c7d8ea !important; }
.listbox .tit, .listbox .tit h2 { background-color: #121b27 !important; color: #edf4fb !important; border-color: #274766 !important; }
.listbox .module ul, .listbox .module li { background-color: #182332 !important; border-color: #223247 !important; }
/* === Portal links: light blue, not brown === */
.catenew a, .listbox a { color: #7dbdf2 !important; }
.listbox .module em { color: #8099b2 !important; }
/* === Portal / desktop index frames: dark border lines (carousel box, */
/* hot-recommend box and other dividers keep light-theme borders otherwise) === */
.catenew, .catenew .content, .imgbox, .listbox, .listbox .module, .listbox .tit, .catenew .slidebox, .catenew .frame, .catenew .block, .catenew .area, .catenew .column { border-color: #274766 !important; }
.fl, .fl_g, .fl_icn, .bm_c, .frame, .area, .column, .block, .xl, .xl li, .el, .el li { border-color: #274766 !important; }
/* === Top search bar === */
#search_mid { background-color: #182332 !important; border-color: #274766 !important; }
#scbar_type, #scbar_type.showmenu { color: #acbed1 !important; }
#scbar_txt { background-color: #223247 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
#scbar_txt::placeholder { color: #8099b2 !important; }
#scbar_btn { background-color: #274766 !important; border-color: #4b6a8f !important; }
/* === Desktop Discuz fallback pages and profile pages === */
#nv_forum, #nv_home, #nv_portal, .ct2, .ct3, .mn, .sd, #uhd, .h, .tns, .pf_l, .xld, .xlda, .ml, .buddy, .fl, .fl_tb, .fl_row, .fl_g, .fl_i, .fl_by, #chart, .chart, .ptm, .pbm, .mbm { color: #c7d8ea !important; }
.ct2 a, .ct3 a, .mn a, .sd a, #uhd a, .h a, .tns a, .pf_l a, .xld a, .xlda a, .ml a, .buddy a, .fl a, .fl_tb a, .fl_row a, .fl_g a, .fl_i a, .fl_by a, #chart a, .chart a { color: #7dbdf2 !important; }
.ct2 .xg1, .ct3 .xg1, .fl .xg1, .fl_i, .fl_by, .tns th, .tns td, .pf_l li, .xld dd, .xlda dd { color: #95acc4 !important; }
.fl_tb, .fl_tb td, .fl_tb th, .fl_row, #uhd, .tns, .pf_l, .xld, .xlda { border-color: #274766 !important; }
/* === Member DIY space pages (个人主页/日志/相册) are excluded from dark === */
/* mode entirely - guarded in getDarkModeSetJs and proxyHtmlForDarkMode. === */
/* === Desktop viewthread (body.pg_viewthread) === */
/* Page-jump input on the right (第几页) stayed the light theme color. */
.px, input.px, input.p_fre { background-color: #223247 !important; background-image: none !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* Pagination action buttons (返回列表 / 发新帖 / 回复) were theme-brown. */
.pgsbtn { background-color: #274766 !important; color: #c7d8ea !important; border-color: #4b6a8f !important; }
.pgsbtn:hover, .pgsbtn:focus, .pgbtn a:hover, .pgbtn a:focus, .pgb a:hover, .pgb a:focus, .ttp a:hover, .ttp a:focus, .tb a:hover, .tb a:focus { background: #31577a !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; box-shadow: none !important; }
.pgsbtn:active, .pgbtn a:active, .pgb a:active, .ttp a:active, .tb a:active { background: #223247 !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; box-shadow: none !important; }
/* Remaining brown text / links on the thread page -> readable on dark. */
.pg_viewthread { color: #c7d8ea !important; }
.pg_viewthread a { color: #7dbdf2 !important; }
.pg_viewthread h1, .pg_viewthread .ts, .pg_viewthread .xst, .pg_viewthread .xi1 { color: #edf4fb !important; }
.pg_viewthread .pg a, .pg_viewthread .pg .nxt, .pg_viewthread .pg .prev { color: #c7d8ea !important; }
.pg_viewthread .pg strong { color: #ffffff !important; }
.pg_viewthread .pgsbtn { color: #c7d8ea !important; }
/* === Desktop viewthread containers === */
.pg_viewthread #ct, .pg_viewthread #postlist, .pg_viewthread .pl, .pg_viewthread .plhin, .pg_viewthread .pct, .pg_viewthread .pcb, .pg_viewthread .t_fsz, .pg_viewthread .t_f { background: #182332 !important; border-color: #274766 !important; }
.pg_viewthread .plc, .pg_viewthread .plm { background: #182332 !important; }
.pg_viewthread .pls { background: #121b27 !important; border-color: #274766 !important; }
.pg_viewthread .ad, .pg_viewthread .ad .plc, .pg_viewthread .ad .pls { background: #0d141d !important; border-color: #274766 !important; }
.pg_viewthread .pls .avatar img { background: #1f2c3d !important; border-color: #3c5677 !important; box-shadow: 0 3px 5px rgba(0,0,0,0.45) !important; }
.pg_viewthread #p_btn a, .pg_viewthread .locked, .pg_viewthread .showhide, .pg_viewthread .attach_nopermission, .pg_viewthread .attach_nopermission div { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg_viewthread .locked a, .pg_viewthread .attach_nopermission a, .pg_viewthread .showhide a { color: #7dbdf2 !important; }
.pg_viewthread .locked-content { background: #1f2c3d !important; border-color: #3c5677 !important; }
.pg_viewthread .locked-tip { background: #2a1b1f !important; color: #ff9a9a !important; border-color: #7a3f4b !important; }
.pg_viewthread .tedt, .pg_viewthread .tedt .bar, .pg_viewthread .tedt .area, .pg_viewthread .tedt .pt, .pg_viewthread .m_c, .pg_viewthread .m_c .flb { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg_viewthread #commentform .o, .pg_viewthread #viewui_fontsize li { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.pg_viewthread #viewui_fontsize li.a, .pg_viewthread #viewui_fontsize li:hover, .pg_viewthread #viewui_fontsize li:focus { background: #31577a !important; color: #ffffff !important; border-color: #4ea1ff !important; }
.pg_viewthread a[id^=postnum] { border-color: #274766 !important; }
.pg_viewthread .psth .icon_ring, .pg_viewthread .ratl .xi1 { background: transparent !important; }
.pg_viewthread .bui { box-shadow: 2px 2px 3px rgba(0,0,0,0.45) !important; }
/* Poll / vote results: keep the colored bars (their colors come from inline */
/* styles); only drop our dark panel boxing so the bars show cleanly. === */
#poll table, #poll tbody, #poll tr, #poll td, #poll th, #poll .pcht { background: transparent !important; }
/* 彩条轨道给一个微弱底色，深色背景下能看出每条的长度比例 */
#poll .pbg { background: rgba(255,255,255,0.10) !important; }
/* 家园侧栏「资料完成度」进度条：站点轨道是浅灰(#eee + #ccc 边框)，深色下是一截亮条；轨道压暗、边框转深，进度块 .pbr 的颜色保留不动 */
.pbg { background: rgba(255,255,255,0.08) !important; border-color: #3c5677 !important; }
/* === 电脑版帖子页：楼层分隔线 / 各类衬线统一深蓝 === */
.pg_viewthread #ct, .pg_viewthread #postlist, .pg_viewthread .pl, .pg_viewthread .pi, .pg_viewthread .pil, .pg_viewthread .pti, .pg_viewthread .po, .pg_viewthread .pob, .pg_viewthread .pdbt, .pg_viewthread .psth, .pg_viewthread .sign, .pg_viewthread .plc, .pg_viewthread .pls, .pg_viewthread .pct, .pg_viewthread .pcb, .pg_viewthread .plhin, .pg_viewthread .pm2, .pg_viewthread .tns, .pg_viewthread .tns th, .pg_viewthread .tns td, .pg_viewthread .t_fsz, .pg_viewthread .ad, .pg_viewthread .t_table, .pg_viewthread .t_table td, .pg_viewthread .p_tbl td, .pg_viewthread .cgtl td, .pg_viewthread .cgtl th, .pg_viewthread .cgtl caption { border-color: #274766 !important; }
/* === 评分区（rate）=== */
.rate, .ratc, .ratl, .ratl_l, .ratl th, .ratl td { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
.rate a, .ratl a { color: #7dbdf2 !important; }
/* === 点评 / 评论列表 === */
.cmmnt, .cm, .psti { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #274766 !important; }
.cmmnt a, .cm a { color: #7dbdf2 !important; }
/* === 悬浮提示气泡 / 用户信息卡片弹窗 === */
.tip, .tip_c, .tip_4 { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.p_pop.blk, .bui, .p_pop.blk.bui { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* === 弹窗对话框（fwin）=== */
.fwin, .fwinmask .flb { background: #182332 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
form[fwin], .fwin form, .fwin .c, .fwin .o, .fwin .pns, .fwinmask form[fwin] { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
form[fwin] .c, form[fwin] .o, form[fwin] .pns, .fwin .c, .fwin .o, .fwin .pns { color: #c7d8ea !important; border-color: #274766 !important; }
form[fwin] .pn, .fwin .pn { background: #274766 !important; background-image: none !important; color: #c7d8ea !important; border-color: #4b6a8f !important; text-shadow: none !important; box-shadow: none !important; }
form[fwin] .pnc, form[fwin] .pn.pnc, .fwin .pnc { background: #31577a !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; }
form[fwin] .pn strong, .fwin .pn strong { color: inherit !important; }
/* 评分弹窗的真实结构是 .c.floatwrap table.list；全局 table/td 和内联子元素着色会把文字刷出小底色，单独还原为透明。 */
form[fwin] .c.floatwrap, .fwin .c.floatwrap, .fwinmask .c.floatwrap { background: transparent !important; background-image: none !important; }
form[fwin] .c.floatwrap table.list, form[fwin] .c.floatwrap table.list *, .fwin .c.floatwrap table.list, .fwin .c.floatwrap table.list *, .fwinmask .c.floatwrap table.list, .fwinmask .c.floatwrap table.list * { background: transparent !important; background-image: none !important; box-shadow: none !important; text-shadow: none !important; }
form[fwin] .c.floatwrap table.list td, form[fwin] .c.floatwrap table.list th, .fwin .c.floatwrap table.list td, .fwin .c.floatwrap table.list th, .fwinmask .c.floatwrap table.list td, .fwinmask .c.floatwrap table.list th { color: #c7d8ea !important; border-color: #274766 !important; }
form[fwin] .c.floatwrap table.list thead td, form[fwin] .c.floatwrap table.list thead th, .fwin .c.floatwrap table.list thead td, .fwin .c.floatwrap table.list thead th, .fwinmask .c.floatwrap table.list thead td, .fwinmask .c.floatwrap table.list thead th { color: #edf4fb !important; }
form[fwin] .c.floatwrap table.list a, .fwin .c.floatwrap table.list a, .fwinmask .c.floatwrap table.list a { background: transparent !important; color: #7dbdf2 !important; }
/* 手机版查看全部评分弹窗：实际结构是 #return_rate 后面的 .post_box，span.z/span.y 会被通用导航背景命中。 */
#floatlayout_topicadmin #return_rate ~ .post_box, #floatlayout_topicadmin #return_rate ~ .post_box li, #floatlayout_topicadmin #return_rate ~ .post_box div, #floatlayout_topicadmin #return_rate ~ .post_box span, #floatlayout_topicadmin #return_rate ~ .post_box a, #floatlayout_topicadmin #return_rate ~ .post_box i { background: transparent !important; background-image: none !important; box-shadow: none !important; text-shadow: none !important; }
#floatlayout_topicadmin #return_rate ~ .post_box li, #floatlayout_topicadmin #return_rate ~ .post_box .mli { border-color: #274766 !important; }
#floatlayout_topicadmin #return_rate ~ .post_box div, #floatlayout_topicadmin #return_rate ~ .post_box span, #floatlayout_topicadmin #return_rate ~ .post_box a { color: #c7d8ea !important; }
#floatlayout_topicadmin #return_rate ~ .post_box li:first-child span { color: #edf4fb !important; }
/* === 快速回复区 === */
.fastre, #fastpost, .pgs.cl.mtm { background: #182332 !important; border-color: #274766 !important; }
/* === 通用衬线工具类（bbda/btda/bbs 虚线/实线分隔，帖子页/板块页/家园页都在用）=== */
.bbda { border-bottom-color: #274766 !important; }
.btda { border-top-color: #274766 !important; }
.bbs { border-bottom-color: #274766 !important; }
.tns th { border-right-color: #274766 !important; }
/* === 家园功能页（BLOG 列表 / 提醒 / 我的帖子 / 个人资料，body.pg_space / body.pg_spacecp）=== */
.pg_space, .pg_spacecp { color: #c7d8ea !important; }
.pg_space a, .pg_spacecp a { color: #7dbdf2 !important; }
/* BLOG/家园列表页的桌面两栏外壳：真实模板为 body.pg_space > #ct.ct2_a + .appl/.mn。 */
.pg_space #ct, .pg_space .ct2_a, .pg_space .ct3_a, .pg_space .mn, .pg_space .sd, .pg_space .appl { background: #0d141d !important; border-color: #274766 !important; }
.pg_space .bm.bw0, .pg_space .xld, .pg_space .xlda, .pg_space .xld dl { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
.pg_space .xld dt, .pg_space .xld dd, .pg_space .appl ul, .pg_space .appl li { background: transparent !important; color: #c7d8ea !important; border-color: #274766 !important; }
.pg_space .mt, .pg_space .xs2, .pg_space .xs2 a { color: #edf4fb !important; }
/* 顶部标签栏 .tb（全部动态/主题/回复等切换页签） */
.tb { border-bottom-color: #274766 !important; }
.tb a { background: #1f2c3d !important; border-color: #3c5677 !important; color: #c7d8ea !important; }
.tb .a a, .tb .current a { background: #274766 !important; color: #ffffff !important; border-bottom-color: #4ea1ff !important; }
.tbmu { border-bottom-color: #274766 !important; }
.tbmu a { color: #7dbdf2 !important; }
.tbmu .a { color: #ffffff !important; }
/* 动态流列表（BLOG / 好友动态） */
.el li { border-bottom-color: #274766 !important; }
.el a { color: #7dbdf2 !important; }
.el .d { color: #acbed1 !important; }
.e .i, .el .i { background: #1f2c3d !important; border-bottom-color: #274766 !important; }
.ec a .tn { border-color: #274766 !important; }
/* 动态「马上参与」徽标 .el .ec .hot 原为浅蓝灰渐变 + 白字 + 棕色数字，深色页上看不清；换成主题蓝底浅字（去掉渐变背景图） */
.el .ec .hot { background: #274766 !important; background-image: none !important; border-color: #3c5677 !important; }
.el .ec .hot a { color: #edf4fb !important; }
.el .ec .hot em { color: #8ccbff !important; }
/* 动态流板块标题（近期热点推荐/今天/昨天等 h4.et）原为站点深色字+米色下划线 */
.et { color: #c7d8ea !important; border-color: #274766 !important; }
/* 「更新记录」动态发布框 #moodfm：表体由通用 table 规则染深，容器与各单元格边缘补深色 */
#moodfm, .moodfm_input, .moodfm_btn, .moodfm_f { background: #182332 !important; border-color: #274766 !important; }
.moodfm_f, .moodfm_f label { color: #8099b2 !important; }
/* 紧凑编辑器 .tedt（日志/记录快捷评论框）此前只在帖子页/私信/快速回复下染深，家园/日志页未覆盖导致输入框四周露出米色；输入框本体已由全局 textarea 规则染深，这里只补外框 */
.tedt, .tedt .bar, .tedt .area { background: #182332 !important; border-color: #3c5677 !important; }
/* 提醒列表（do=notice） */
.nts dl { border-bottom-color: #274766 !important; }
.nts .more { border-top-color: #274766 !important; }
.ntc_body .summary { border-left-color: #274766 !important; }
/* 我的帖子（pg_space 下的 .tl 表格，规则原先只挂在 pg_forumdisplay 前缀下） */
.pg_space .tl th, .pg_space .tl td { background: #182332 !important; border-bottom-color: #274766 !important; }
.pg_space .tl .th { background: #121b27 !important; }
.pg_space .tl tr:hover th, .pg_space .tl tr:hover td { background: #1f2c3d !important; }
/* 电脑版标签页（misc.php?mod=tag，body.pg_tag）：.tl 相关帖子表格沿用版块列表深色方案 */
.pg_tag .tl th, .pg_tag .tl td { background: #182332 !important; border-bottom-color: #274766 !important; }
.pg_tag .tl .th, .pg_tag .tl .th h2 { background: #121b27 !important; color: #c7d8ea !important; }
.pg_tag .tl tr:hover th, .pg_tag .tl tr:hover td { background: #1f2c3d !important; }
.pg_tag .tl a, .pg_tag .bm_c a { color: #7dbdf2 !important; }
.pg_tag .mt { color: #edf4fb !important; }
/* 左侧功能菜单 .appl */
.appl, .appl a { color: #c7d8ea !important; }
.appl span a { color: #8099b2 !important; }
/* 双栏布局：浅色竖线贴图换成纯色边框（贴图是浅灰分隔线，深色下必须去掉） */
.ct2_a, .ct3_a { border-color: #274766 !important; background-image: none !important; }
/* 个人资料编辑页（pg_spacecp）表单与表格 */
.exfm { background: #1f2c3d !important; border-color: #3c5677 !important; }
.sinf { border-right-color: #274766 !important; }
.up_row td, .upfl table td, .p_tbl table td { border-bottom-color: #274766 !important; }
#creatalbum { border-top-color: #274766 !important; }
/* 表头自带浅灰渐变（background-image），深色下去掉换纯色 */
.tdats th, .tdats td { border-color: #274766 !important; }
.tdats .h th { background: #121b27 !important; background-image: none !important; color: #c7d8ea !important; border-color: #274766 !important; }
.un_selector span { background: #223247 !important; color: #c7d8ea !important; }
.pmfrndl { background: #182332 !important; border-color: #3c5677 !important; }
.pmfrndl a { color: #7dbdf2 !important; }
#selBox { border-color: #274766 !important; }
/* 好友列表 */
.buddy li { background: #182332 !important; border-color: #223247 !important; }
.buddy_group li { border-bottom-color: #274766 !important; }
/* 私信对话气泡 */
.pm_g, .pm_sd, .pm_b { background: #1f2c3d !important; border-color: #3c5677 !important; }
/* === 个人空间/家园「动态(doing)」评论区（电脑版 .cmt）=== */
.cmt { background: #182332 !important; border-color: #274766 !important; }
.cmt, .cmt li, .cmt p { color: #c7d8ea !important; }
.cmt ul, .cmt li { background: transparent !important; border-color: #274766 !important; }
.cmt a, .cmt .lit { color: #7dbdf2 !important; }
.cmt .xg1, .cmt .xg1 a { color: #8099b2 !important; }
/* 被高亮的最深层回复（站点内联橙色 #F60）在深色下换成柔和橙，保持可读 */
.cmt li.dtll { color: #ffb366 !important; }
/* 评论输入框、字数提示与提交按钮 */
.cmt .px, .cmt textarea, .cmt .pts { background-color: #223247 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
.cmt .mtn { color: #8099b2 !important; }
/* 指向评论框的小三角，与评论框底色一致 */
.cmt .tri { border-top-color: #182332 !important; border-bottom-color: #182332 !important; }
/* === 电脑版个人空间各模块（普通空间，body#space 下，作用域限定在 #space 内 */
/* 避免影响其它页面）。模块基本透明底，深字落在深页背景上看不见，需整体补色。=== */
#space #ct, #space #diypage, #space .frame, #space .area, #space .column { background: #0d141d !important; border-color: #274766 !important; }
#space .block, #space .move-span { background: #182332 !important; border-color: #274766 !important; border-radius: 6px !important; }
#space .blocktitle, #space .block .title { background: #121b27 !important; color: #c7d8ea !important; border-color: #274766 !important; }
#space .blocktitle a, #space .block .title a, #space .blocktitle span { color: #edf4fb !important; }
#space .dxb_bc { background: transparent !important; color: #c7d8ea !important; }
#space .dxb_bc ul, #space .dxb_bc li, #space .ml, #space .mls, #space .ml li, #space .xl, #space .xl li, #space .ul_list, #space .ul_list li { background: transparent !important; color: #c7d8ea !important; border-color: #274766 !important; }
#space .dxb_bc p, #space .dxb_bc span, #space .dxb_bc em, #space .ml p, #space .ml span, #space .ml em { color: #acbed1 !important; }
#space .hm, #space .pt, #space .ptn, #space .ptm, #space .pbm, #space .mbm, #space .mtn { background: transparent !important; }
/* 模块内链接（主题/日志标题、动态、操作项）原棕色 #6E2B19，统一浅蓝 */
#space .dxb_bc a, #space .xld a, #space .el a, #space .xl a, #space .xl2 a, #space dt a, #space dd a, #space .ul_list li a { color: #7dbdf2 !important; }
/* 日期/摘要/次要文字（原 #666/#999/棕色）改为浅灰 */
#space .el .d, #space .xg2, #space .xg2 a, #space .summary, #space .xld dd, #space #pprl em, #space .emp { color: #95acc4 !important; }
#space .xg1, #space .xg1 a, #space .pipe { color: #8099b2 !important; }
#space .xi1, #space .xw1, #space .hm h2 a, #space .blocktitle .xi1 { color: #edf4fb !important; }
/* 列表分隔线（原 #DBC38C 虚线 / #CDCDCD / #CCC）改深蓝灰 */
#space .el li, #space .el .i, #space .xld dt, #space .xld dd, #space .bbda, #space #ct, #space hr.da, #space .mbm.pbm.bbda { border-color: #274766 !important; }
#space .el .i, #space .blockcode { background: #1f2c3d !important; color: #c7d8ea !important; }
/* Desktop member-space blog/log content: authors may set black inline text. */
#space .bm, #space .bm_c, #space .bm_h, #space .ct2, #space .ct2_a, #space .mn, #space .sd { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
#space .blog, #space .blogbody, #space .blogcontent, #space .article, #space .d, #space .message, #space .content { color: #c7d8ea !important; }
#space .blog p, #space .blog div, #space .blog span, #space .blog font, #space .blogbody p, #space .blogbody div, #space .blogbody span, #space .blogbody font, #space .blogcontent p, #space .blogcontent div, #space .blogcontent span, #space .blogcontent font, #space .article p, #space .article div, #space .article span, #space .article font, #space .d p, #space .d div, #space .d span, #space .d font { color: #c7d8ea !important; }
#space [style*="color:#000"], #space [style*="color: #000"], #space [style*="color:black"], #space [style*="color: black"], #space font[color="#000000"], #space font[color="#000"], #space font[color="black"] { color: #c7d8ea !important; }
#space .d a, #space .blog a, #space .blogbody a, #space .blogcontent a, #space .article a, #space .message a, #space .content a { color: #7dbdf2 !important; }
/* 头像与日志缩略图边框（原 #FCF4CF 米色底） */
#space .user_avatar, #space .xld .atc img, #space .summaryimg { border-color: #274766 !important; background: #1f2c3d !important; }
/* 留言板输入框 */
#space .space_wall_post textarea, #space #comment_message { background-color: #223247 !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
/* 大号翻页按钮（下一页/载入更多，原先只挂在 pg_forumdisplay 前缀下） */
.pgbtn a { background: #1f2c3d !important; color: #c7d8ea !important; border-color: #3c5677 !important; box-shadow: none !important; }
/* === Bottom quick-reply bar #vfastpost (light #E5EDF2 + light input + gray */
/* button). Previously only themed under .pg_forumdisplay; the thread page */
/* (.pg_viewthread) kept it light. Use the unique IDs so it works everywhere. === */
#vfastpost { background-color: #182332 !important; border-color: #274766 !important; }
#vfastpost #vf_m input, #vfastpost input[type="text"] { background-color: #223247 !important; background-image: none !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
#vfastpost #vf_m input::placeholder { color: #8099b2 !important; }
#vfastpost #vf_b button { background-color: #274766 !important; background-image: none !important; color: #c7d8ea !important; border-color: #4b6a8f !important; text-shadow: none !important; }
#vfastpost #vf_b button:hover, #vfastpost #vf_b button:focus { background-color: #31577a !important; color: #ffffff !important; border-color: #4ea1ff !important; }
/* === Desktop thread page: floor divider lines were light tan (#DBC38C). === */
.pg_viewthread .pi { border-bottom-color: #274766 !important; }
.pg_viewthread .po { border-top-color: #274766 !important; }
.pg_viewthread .pl .pnv .plc { border-bottom-color: #274766 !important; }
.pg_viewthread .pls { border-right-color: #274766 !important; }
/* Floor jump button (.pi strong a) kept a light cream border (#FCF4CF). */
.pg_viewthread .pi strong a { background-color: transparent !important; border-color: #3c5677 !important; color: #7dbdf2 !important; }
/* === Forum-jump dropdown selected/hover highlight (light tan #EBD7A9 / #FFEEBB) === */
#fjump_menu li.a a, #fjump_menu li a:hover { background-color: #274766 !important; color: #ffffff !important; }
/* === 好友/列表里的小动作按钮 .mico（发消息/删除）原用橙色 var(--dz-BG-3)=#FF9900， */
/* 深色未覆盖该变量导致橙底近白字不协调，统一改成主题按钮蓝灰。=== */
.imglist li .mico, .imglist li a.mico { background-color: #274766 !important; color: #edf4fb !important; }
/* === 列表里的「已关闭」标记 .micon.lock 保持站点原样（红底白字），不做深色染色； */
/* 否则 .lock{color} 会把它染成灰字。--dz-BG-2=#FF5656 是站点原色。=== */
.micon.lock { background-color: #FF5656 !important; color: #fff !important; }
/* === 签到日历表头「上个月」是 <a class=z>，命中 .z{background} 多出一个色块； */
/* 「下个月」是 <a class=y> 无背景。这里去掉上个月背景并让两者颜色一致。=== */
#tablehead a.z, #tablehead a.y { background-color: transparent !important; color: #7dbdf2 !important; }
/* === 参与/回复主题（发帖/回复 高级编辑器，body.pg_post / .edt）=== */
/* 编辑器外框 .edt 及各类衬线（#999/#CCC/#DDD/#FEFEFE）在深色下是浅线 */
.edt { border-color: #274766 !important; }
.edt .btn, .edt .b1r, .edt .b2r { border-color: #274766 !important; }
/* 工具栏 .bar / #e_controls / #e_button 原是 #FFEEBB 亮黄 */
.edt .bar, #e_controls, #e_button { background: #182332 !important; border-color: #274766 !important; }
/* 工具栏按钮图标是为浅色背景设计的深色 sprite/小图，深色工具栏上看不见。 */
/* 除字体/大小下拉(.dp)外整体反相点亮，并清掉各自浅底/边框以免反相后发白。 */
/* 同时覆盖 #e_button 内按钮，兼容其是否嵌套在 .bar 内两种 DOM 结构。 */
.edt .bar a:not(.dp), #e_button a:not(.dp) { background-color: transparent !important; border-color: transparent !important; filter: invert(1) brightness(1.15) !important; }
/* 字体/大小下拉 .dp 不反相，单独配深底+浅字，保留下拉箭头 */
.edt .b2r a.dp { background-color: #223247 !important; border-color: #3c5677 !important; color: #c7d8ea !important; }
/* 编辑区包裹 .area 原是 #FCF4CF 米色 */
.edt .area { background: #182332 !important; }
/* 编辑面 .pt（纯文本 textarea / 富文本 iframe）原是 #FCF4CF */
.edt .pt, #e_textarea, #e_iframe { background: #182332 !important; color: #c7d8ea !important; }
/* 底部信息栏 .bbar / #e_bbar（保存/字数等）原是 #FFEEBB + #999 灰字 */
.edt .bbar, #e_bbar { background: #182332 !important; border-color: #274766 !important; }
.edt .bbar, .edt .bbar a, #e_bbar a, #e_tip { color: #8099b2 !important; }
/* 主题栏「修改」链接与标题输入区文字 */
.pg_post .pbt, .pg_post #subjecthide { color: #c7d8ea !important; }
/* Private-message reply form uses the compact .tedt editor outside thread pages. */
#pmform, #pmform .tedt, #pmform .tedt .bar, #pmform .tedt .area, #pmform .mtn { background: #182332 !important; color: #c7d8ea !important; border-color: #274766 !important; }
#pmform .tedt .pt, #pmform textarea, #pmform input[type="text"] { background-color: #223247 !important; background-image: none !important; color: #c7d8ea !important; border-color: #3c5677 !important; }
#pmform .tedt .bar a { background-color: transparent !important; border-color: transparent !important; color: #c7d8ea !important; filter: invert(1) brightness(1.15) !important; }
#pmform .pn { background: #274766 !important; background-image: none !important; color: #c7d8ea !important; border-color: #4b6a8f !important; text-shadow: none !important; box-shadow: none !important; }
#pmform .pnc, #pmform .pn.pnc { background: #31577a !important; background-image: none !important; color: #ffffff !important; border-color: #4ea1ff !important; }
#pmform .pn strong, #pmform #pmforum_return { color: inherit !important; }
""".trimIndent().lines().map { it.replace("background:", "background-color:") }
