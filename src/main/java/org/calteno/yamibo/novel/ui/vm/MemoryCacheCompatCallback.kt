/*
 * Resumes a suspended coroutine with whatever cache data this callback receives, null included;
 * resuming twice throws, so invoke it once.
 */
package org.calteno.yamibo.novel.ui.vm

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.calteno.yamibo.novel.util.reader.CacheData

internal class MemoryCacheCompatCallback(
    private val cont: Continuation<CacheData?>
) : (CacheData?) -> Unit {
    override fun invoke(data: CacheData?) {
        cont.resume(data)
    }
}
