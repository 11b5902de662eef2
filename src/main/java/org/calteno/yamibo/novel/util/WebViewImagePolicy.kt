package org.calteno.yamibo.novel.util

import org.calteno.yamibo.novel.ui.page.BBSGlobalWebViewClient

/**
 * Which forum images the WebViews leave to the app's image cache.
 */
object WebViewImagePolicy {
    /**
     * Post attachments: the files under data/attachment/ and the forum's attachment and image
     * scripts. Other forum images (avatars, plugin and template pictures) load as usual.
     */
    fun shouldProxyForumAttachment(url: String): Boolean =
        BBSGlobalWebViewClient.isYamiboUrl(url) &&
            (url.contains("/data/attachment/") || url.contains("mod=attachment") || url.contains("mod=image"))
}
