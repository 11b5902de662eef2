/*
 * Tests whether a count has reached the expected size; an equal count also passes.
 */
package org.calteno.yamibo.novel.ui.page

private fun reachedSizePredicate(expectedSize: Int): suspend (Int) -> Boolean = { it >= expectedSize }
