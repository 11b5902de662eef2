/*
 * Orders numbers by how many fractional digits they show when formatted with at most three, so 3
 * (none) sorts before 2.5 (one).
 */
package org.calteno.yamibo.novel.repository

import java.text.DecimalFormat

// Orders chapter numbers by how many decimal places they show
internal class DecimalPlacesComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val decA = DecimalFormat("0.###").format((a as Number).toFloat())
        // The pattern rounds, so 1.23456 becomes "1.235" and counts 3.
        val decimalsA = if (decA.contains(".")) decA.substringAfter(".").length else 0
        
        val decB = DecimalFormat("0.###").format((b as Number).toFloat())
        val decimalsB = if (decB.contains(".")) decB.substringAfter(".").length else 0
        
        return compareValues(decimalsA, decimalsB)
    }
}
