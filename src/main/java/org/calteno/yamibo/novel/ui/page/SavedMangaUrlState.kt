/*
 * Each call returns a separate nullable string state, initially null, so holders never share
 * values.
 */
package org.calteno.yamibo.novel.ui.page

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SavedMangaUrlState : Function0<MutableState<String?>> {
    override fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
