/*
 * Keeps the two move-button row contents as single lambda values, each delegating to its label
 * composable.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** 编辑页中复用的固定按钮内容。 */
internal object IntroEditorSingletons {
    val moveBlockUp: @Composable RowScope.() -> Unit = { MoveBlockUpLabel() }

    val moveBlockDown: @Composable RowScope.() -> Unit = { MoveBlockDownLabel() }
}
