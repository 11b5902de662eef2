/*
 * Orders prefetch specs by ascending rank, so specs with lower rank values sort first.
 */
package org.calteno.yamibo.novel.util.manga

internal class PrefetchSpecRankComparator : Comparator<MangaImagePipeline.PrefetchSpec> {
    override fun compare(o1: MangaImagePipeline.PrefetchSpec, o2: MangaImagePipeline.PrefetchSpec): Int {
        return compareValues(o1.rank, o2.rank)
    }
}
