/*
 * Renders one settings row with a two-line label on the left and a switch on the right. The switch
 * takes its checked and enabled values from the passed UI state and sends each toggle to the view
 * model.
 */
package com.rensavan.feature.theme.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 主题设置页底部卡片：「隐藏竞技数据」开关。
 * Reads [ui] itself, so the switch follows the latest state; it is disabled while a save is in
 * flight, like the view model, which drops changes during a save.
 */
@Composable
internal fun ThemeSettingCardContent(
    model: ThemeSettingViewModel,
    ui: State<ThemeSettingUiState>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label column all the width the switch leaves, so long text wraps
        // instead of pushing the switch off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "隐藏竞技数据",
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.bodyLg,
            )
            Text(
                text = "开启后主页不展示竞技类数据",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelSm,
            )
        }
        // The switch is controlled: checked is read from ui.value, not kept locally, so a tap
        // shows only once the state's hideCompetitiveData changes. The checked track is the brand
        // colour at 30% alpha.
        Switch(
            checked = ui.value.hideCompetitiveData,
            onCheckedChange = { model.setHideCompetitiveData(it) },
            enabled = !ui.value.saving,
            colors = SwitchDefaults.colors(
                checkedThumbColor = SbColors.Brand.primary,
                checkedTrackColor = SbColors.Brand.primary.copy(alpha = 0.3f),
            ),
        )
    }
}
