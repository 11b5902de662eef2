/*
 * Wraps a no-argument callback so it can be invoked later through run().
 */
package org.calteno.yamibo.novel.ui.vm

internal class DeleteDirectoryCallbackAction(
    private val callback: () -> Unit,
) {
    fun run() {
        callback()
    }
}
