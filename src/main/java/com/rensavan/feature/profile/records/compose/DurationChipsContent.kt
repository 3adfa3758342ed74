/*
 * Draws one chip per duration preset plus a custom chip in a flow row; each tap calls onChipTap
 * first, then updates custom mode, the custom text and the selection.
 */
package com.rensavan.feature.profile.records.compose

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.route.track.ui.WarmOptionChip

@Suppress("NAME_SHADOWING")
internal class DurationChipsContent(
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
            // Presets light up only outside custom mode, so a matching custom value never
            // highlights a preset as well.
            val active = !showCustom.value && selectedMinutes == d
            WarmOptionChip(label, active, true, onClick = {
                onChipTap()
                showCustom.value = false
                customText.value = ""
                onSelect(d)
            })
        }
        val customActive = showCustom.value
        WarmOptionChip("自定义", customActive, true, onClick = {
            onChipTap()
            showCustom.value = true
            if (!isCustom) {
                customText.value = ""
                onSelect(null)
            }
        })
    }
}
