package org.calteno.yamibo.novel.ui.widget

/** 新手引导的一步：标题与说明。 */
data class OnboardingStep(val title: String, val body: String)
