/*
 * Sorts blocked items by author name, ignoring case through locale-independent lowercasing.
 */
package org.calteno.yamibo.novel.util.forum

import java.util.Locale

internal val authorNameComparator = compareBy<ForumBlockedItem> { it.authorName.lowercase(Locale.ROOT) }
