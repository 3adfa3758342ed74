package com.rensavan.feature.profile.records.compose

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

@Suppress("NAME_SHADOWING")
private class DurationChipsContent(
    private val onChipTap: () -> Unit,
    private val showCustom: androidx.compose.runtime.MutableState<Boolean>,
    private val isCustom: Boolean,
    private val customText: androidx.compose.runtime.MutableState<String>,
    private val onSelect: (Int?) -> Unit,
    private val selectedMinutes: Int?,
) {
    @Composable
    fun FlowRowScope.Content() {
        for (d in DURATION_PRESETS) {
            val label = durationLabel(d)
            // A preset is highlighted only while custom input is hidden, so custom mode never
            // shows a preset as active.
            val active = !isCustomShown(showCustom) && selectedMinutes == d
            WarmChip(label, active, true, onClick = {
                onChipTap()
                setCustomShown(showCustom, false)
                setCustomText(customText, "")
                onSelect(d)
            })
        }
        val customActive = isCustomShown(showCustom)
        WarmChip("自定义", customActive, true, onClick = {
            onChipTap()
            setCustomShown(showCustom, true)
            if (!isCustom) {
                setCustomText(customText, "")
                // Null means no duration is selected until the user types one.
                onSelect(null)
            }
        })
    }
}
