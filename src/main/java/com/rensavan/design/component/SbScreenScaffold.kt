/*
 * Wraps Material3 Scaffold with the design system's background and a fixed ink content colour, and
 * passes the slots and content straight through.
 */
package com.rensavan.design.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.rensavan.design.SbColors

/**
 * 页面骨架：顶栏 + 底栏 + 内容区，底色默认 Neutral.background。
 *
 * content 收到的 PaddingValues 已扣除顶栏、底栏与系统栏占位，调用方按需 padding。
 */
@Composable
fun SbScreenScaffold(
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    containerColor: Color = SbColors.Neutral.background,
    content: @Composable (PaddingValues) -> Unit,
) {
    // contentColor is fixed to ink, so content that takes its colour from the scaffold defaults to
    // ink.
    Scaffold(
        topBar = topBar,
        bottomBar = bottomBar,
        containerColor = containerColor,
        contentColor = SbColors.Neutral.ink,
        content = content,
    )
}
