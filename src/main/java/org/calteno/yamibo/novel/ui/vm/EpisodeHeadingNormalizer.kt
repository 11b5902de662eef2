/*
 * Collapses each whitespace run in a heading to one space, then trims it.
 */
package org.calteno.yamibo.novel.ui.vm

internal object EpisodeHeadingNormalizer : (String) -> String {
    override fun invoke(heading: String): String = Regex("\\s+").replace(heading, " ").trim()
}
