package org.calteno.yamibo.novel.util.favorite

import kotlin.jvm.internal.Ref
import org.calteno.yamibo.novel.bean.Favorite

internal class MangaCacheReset(
    private val changed: Ref.BooleanRef,
) : (String, Favorite) -> Favorite {
    /**
     * Resets a favorite's manga cache fields and clears its cache URL list,
     * marking `changed` when anything was cached.
     * @param key The map key being checked.
     * @param value The favorite entry associated with `key`.
     * @return The reset favorite, or `value` unchanged if nothing was cached.
     */
    override fun invoke(key: String, value: Favorite): Favorite {
        // A positive page count or leftover URLs counts as cached; a nonzero mangaCacheSize alone
        // triggers no reset.
        if (value.mangaCachedPages > 0 || value.mangaCacheUrls.isNotEmpty()) {
            // Only ever set true here, so one shared ref reports whether any entry was reset.
            changed.element = true
            return value.copy(mangaCachedPages = 0, mangaCacheSize = 0L, mangaCacheUrls = emptyList())
        }

        return value
    }
}
