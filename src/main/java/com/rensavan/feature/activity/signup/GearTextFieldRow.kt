/*
 * Renders the editable gear field, sized by weight to the row's remaining width, and sends each
 * accepted edit to the view model's setGear.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun RowScope.equipmentContent(
    vm: ActivitySignupViewModel,
    uiState: State<ActivitySignupUiState>,
) {
    val ui = uiState.value
    // An edit longer than 200 characters is dropped and the field keeps its previous value: text
    // of exactly 200 characters is accepted, but 201 is ignored. The decoration box hands this
    // same state snapshot to the placeholder wrapper.
    BasicTextField(
        value = ui.gear,
        onValueChange = { if (it.length <= 200) vm.setGear(it) },
        modifier = Modifier.weight(1f),
        textStyle = RaceText.sans(13.5f, FontWeight.Bold).copy(color = RaceColors.ink),
        decorationBox = { inner -> GearPlaceholderWrapper(ui = ui, inner = inner) },
    )
}
