/*
 * Annotation that gathers screens into the root navigation graph; start marks its first screen.
 */
package com.app.features.view.composables.navigation

import com.ramcosta.composedestinations.annotation.NavGraph
import com.ramcosta.composedestinations.annotation.RootNavGraph

@RootNavGraph(start = true)
@NavGraph
annotation class MainNavGraph(val start: Boolean = false)
