/*
 * Renders a move sheet for the item at index i. The header's close action and both rows reset
 * moveFor to null, and the rows first call state.move with true for up and false for down.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rensavan.feature.activity.race.RaceRow
import com.rensavan.feature.activity.race.RaceSheetHeader

@Composable
internal fun ColumnScope.MoveButtonsContent(state: IntroEditorState, i: Int, moveFor: MutableState<Int?>) {
    RaceSheetHeader("移动图片", { moveFor.value = null })
    RaceRow("上移", onClick = { state.move(i, true); moveFor.value = null }, value = IntroEditorSingletons.moveBlockUp)
    RaceRow("下移", divider = false, onClick = { state.move(i, false); moveFor.value = null }, value = IntroEditorSingletons.moveBlockDown)
}
