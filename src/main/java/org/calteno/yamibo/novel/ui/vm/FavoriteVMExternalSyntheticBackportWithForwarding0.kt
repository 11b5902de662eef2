/*
 * An empty public class with no body, members or behaviour.
 */
package org.calteno.yamibo.novel.ui.vm

public class FavoriteVMExternalSyntheticBackportWithForwarding0
