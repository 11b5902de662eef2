/*
 * Closed set of dialog states: nothing shown, the blocklist, or the settings.
 */
package org.calteno.yamibo.novel.ui.page

internal sealed interface MineDialogState {
    object None : MineDialogState
    object Blocklist : MineDialogState
    object Settings : MineDialogState
}
