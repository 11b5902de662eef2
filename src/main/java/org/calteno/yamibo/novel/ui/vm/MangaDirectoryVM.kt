package org.calteno.yamibo.novel.ui.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.calteno.yamibo.novel.bean.MangaDirectory
import org.calteno.yamibo.novel.bean.MangaSettings
import org.calteno.yamibo.novel.repository.DirectoryRepository
import org.calteno.yamibo.novel.repository.renameAndMergeDirectory
import org.calteno.yamibo.novel.util.manga.MangaTitleCleaner

/**
 * The manga directory of the thread being read, for the native reader's chapter panel and the
 * manga web page.
 */
class MangaDirectoryVM(application: Application) : AndroidViewModel(application) {
    private val repository = DirectoryRepository.getInstance(application)
    private val _directory = MutableStateFlow<MangaDirectory?>(null)
    val directory: StateFlow<MangaDirectory?> = _directory

    private val _isUpdating = MutableStateFlow(false)
    val isUpdating: StateFlow<Boolean> = _isUpdating

    /** The chapter panel's order, as last saved. */
    val isAscending: Boolean get() = MangaSettings.isAscending(getApplication())

    /** Builds or refreshes the directory from the thread page at [threadUrl] ([html], [pageTitle]). */
    fun initDirectoryFromWeb(threadUrl: String, html: String, pageTitle: String) {
        viewModelScope.launch {
            _isUpdating.value = true
            try {
                // The stored directory shows at once; the refreshed one replaces it
                MangaTitleCleaner.extractTidFromUrl(threadUrl)?.let { tid ->
                    if (_directory.value == null) _directory.value = repository.findDirectoryByTid(tid)
                }
                repository.updateDirectoryFromThread(threadUrl, html, pageTitle)?.let { _directory.value = it.directory }
            } finally {
                _isUpdating.value = false
            }
        }
    }

    /** Shows the stored directory of the thread at [threadUrl], without going to the forum. */
    fun loadDirectoryForThread(threadUrl: String) {
        val tid = MangaTitleCleaner.extractTidFromUrl(threadUrl) ?: return
        viewModelScope.launch { repository.findDirectoryByTid(tid)?.let { _directory.value = it } }
    }

    /**
     * The panel's edit: a new title, translation group and publisher (a uid or a name) for the
     * directory, read at [currentTid]. A new title renames it, merging into a directory of that name.
     */
    fun editDirectory(title: String, translationGroup: String, publisher: String, currentTid: String) {
        val current = _directory.value ?: return
        viewModelScope.launch {
            _directory.value = repository.renameAndMergeDirectory(current, translationGroup, publisher, currentTid, title)
        }
    }
}
