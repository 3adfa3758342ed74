package com.rensavan.feature.shell.main

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * `true` for the tab host instance that is currently the *visible* tab.
 *
 * Defaults to `true` so a tab host composed outside the shell still
 * behaves as if it owned the screen.
 */
val LocalMainTabActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }
