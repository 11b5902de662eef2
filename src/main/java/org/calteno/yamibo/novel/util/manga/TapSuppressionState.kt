/*
 * Holds one mutable suppression flag, which starts false. Every holder of the same instance sees
 * changes to it.
 */
package org.calteno.yamibo.novel.util.manga

internal class TapSuppressionState {
    var isSuppressed = false
}
