/*
 * Nav argument builder block that gives a missing argument an empty-string default.
 */
package org.calteno.yamibo.novel

import androidx.navigation.NavArgumentBuilder

val DefaultEmptyArgument: NavArgumentBuilder.() -> Unit = { defaultValue = "" }
