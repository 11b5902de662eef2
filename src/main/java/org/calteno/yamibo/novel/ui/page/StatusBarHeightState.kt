/*
 * Remembers a float state starting at 0f, kept across recompositions, for a status bar height.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember

@Composable
private fun rememberStatusBarHeight() = remember { mutableFloatStateOf(0f) }
