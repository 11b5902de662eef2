package org.calteno.yamibo.novel.ui.page

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import org.calteno.yamibo.novel.constant.RequestConfig
import org.calteno.yamibo.novel.global.GlobalData
import org.calteno.yamibo.novel.ui.state.BBSPageState
import org.calteno.yamibo.novel.ui.vm.BottomNavBarVM

/** The forum's start page, where the BBS tab opens. */
fun bbsHomeUrl(): String = RequestConfig.BASE_URL + "/forum.php?mobile=2"

/**
 * The BBS tab: the forum in the WebView that MainActivity made with createBbsWebView (it keeps
 * its page and history while other tabs show). It opens on the forum's start page, or on a post
 * handed over in [BBSPageState.pendingUrl]; back goes back in the page's history first.
 */
@Composable
fun BBSPage(view: WebView?, navController: NavController) {
    val webView = view ?: return
    val context = LocalContext.current
    val bottomNavBarVM: BottomNavBarVM = viewModel(viewModelStoreOwner = context as ComponentActivity)
    val pendingUrl by BBSPageState.pendingUrl.collectAsState()
    val progress by GlobalData.webProgress.collectAsState()

    LaunchedEffect(Unit) {
        if (BBSPageState.pendingUrl.value == null && webView.url == null) webView.loadUrl(bbsHomeUrl())
    }
    LaunchedEffect(pendingUrl) {
        val target = pendingUrl ?: return@LaunchedEffect
        BBSPageState.pendingUrl.value = null
        webView.loadUrl(target)
    }
    // 再次点击论坛标签：回到页面顶部
    LaunchedEffect(Unit) {
        bottomNavBarVM.goHomeEvent.collect { webView.evaluateJavascript("window.scrollTo(0,0);", null) }
    }
    BackHandler {
        if (webView.canGoBack()) webView.goBack()
        else if (!navController.popBackStack()) (context as Activity).finish()
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(bottom = 50.dp)) {
        AndroidView(
            factory = {
                // The WebView outlives this page: take it from the holder of the last visit.
                (webView.parent as? ViewGroup)?.removeView(webView)
                webView
            },
            modifier = Modifier.fillMaxSize()
        )
        if (progress in 1..99) {
            LinearProgressIndicator(
                progress = { progress / 100f },
                modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter)
            )
        }
    }
}
