package org.calteno.yamibo.novel.repository

// Falls back to the numeric value when the wrapped comparator sees a tie
internal class ThenByValueComparator<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        if (result != 0) {
            return result
        }
        // Ties on the wrapped order fall back to ascending numeric value, so 1.5 precedes 2.5.
        return compareValues((a as Number).toFloat(), (b as Number).toFloat())
    }
}
