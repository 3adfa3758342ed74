/*
 * Adds the theme setting screen to the navigation graph under one fixed route.
 */
package com.rensavan.feature.theme

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.rensavan.feature.theme.setting.ThemeSettingScreen

/**
 * ThemeNavGraph —— 主题子导航。
 * 路由 `theme/setting` 对应主题设置页。
 */
fun NavGraphBuilder.themeNavGraph(navController: NavController) {
    // Callers must navigate with exactly this string to reach the screen.
    composable("theme/setting") { ThemeSettingScreen(navController) }
}
