/*
 * Lists the states of an update download, from ready to failed.
 */
package org.calteno.yamibo.novel.ui.component

enum class UpdateDownloadState {
    READY,
    DOWNLOADING,
    INSTALLER_OPENED,
    FAILED
}
