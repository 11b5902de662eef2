package org.calteno.yamibo.novel.util.manga

internal object InNumberRangeFloat : (Float) -> Boolean {
    /**
     * This is a half-open range: 0 and 998.5 pass, but 999 and NaN fail.
     */
    override fun invoke(f: Float) = f in 0f..<999f
}
