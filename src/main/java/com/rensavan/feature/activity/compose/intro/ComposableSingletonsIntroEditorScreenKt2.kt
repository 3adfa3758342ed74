/*
 * Renders the move-down button's fixed label through RaceRowText, inside the calling row's scope.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.activity.race.RaceRowText

/** "往后挪一块" 按钮行的文字。 */
@Composable
internal fun RowScope.MoveBlockDownLabel() {
    RaceRowText("往后挪一块")
}
