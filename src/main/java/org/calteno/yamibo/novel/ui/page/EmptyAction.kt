/*
 * Remembers one do-nothing lambda, keeping the same instance across recompositions.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun rememberEmptyAction() = remember { {} }
