/*
 * Builds the view models whose constructors need a Context, giving each the Context held by this
 * factory and rejecting any other requested class.
 */
package org.calteno.yamibo.novel.ui.vm

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** 创建需要 Context 的 ViewModel（收藏页的 [FavoriteVM]，阅读器的 [ReaderVM]）。 */
class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Checked before ReaderVM, so a requested class that is a supertype of both view models
        // gets a FavoriteVM.
        if (modelClass.isAssignableFrom(FavoriteVM::class.java)) return FavoriteVM(context) as T
        if (modelClass.isAssignableFrom(ReaderVM::class.java)) return ReaderVM(context) as T
        // Any class that neither check matches fails here instead of returning a default.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
