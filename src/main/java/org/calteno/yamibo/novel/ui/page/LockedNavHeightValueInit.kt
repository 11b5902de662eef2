/*
 * Each call makes a new mutable float state that starts at zero.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

private val LockedNavHeightValueInit: () -> MutableFloatState = { mutableFloatStateOf(0f) }
