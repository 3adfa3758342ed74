/*
 * Renders the edit panel for one court: a name field, an enable switch and a save button, all
 * bound to state objects the caller owns and passes in. Typing writes straight into editName.
 * Switching the court on updates editEnabled and calls vm.updateCourt at once. Switching it off
 * only stores the court in confirmDisableCourt, leaving the confirmation to whoever watches that
 * state. Save calls updateCourt with enabled set to null, so it sends only the name, and the
 * button shows loading and stays disabled while state.value.saving is true.
 */
package com.rensavan.feature.venue.operate.courts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

/** 编辑场地面板内容 */
class VenueCourtManageScreenLambda(private val court: VenueCourtDto, private val editName: MutableState<String>, private val vm: VenueCourtManageViewModel, private val venueId: String, private val editEnabled: MutableState<Boolean>, private val confirmDisableCourt: MutableState<VenueCourtDto?>, private val state: State<CourtManageState>) {
    /**
     * Reads of editEnabled.value and state.value.saving happen during composition, so a change to
     * either recomposes this content.
     */
    @Composable
    fun Content() {
        Column(
            modifier            = Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.lg)
                .padding(bottom = SbSpacingGenerated.xl),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
        ) {
            Text(
                text  = "编辑场地",
                style = SbTypeGenerated.headlineMd,
                color = SbColors.Neutral.ink,
            )

            // The field shows editName as the caller set it, and the placeholder with the current
            // name appears only when editName is empty.
            SbTextField(
                value         = editName.value,
                onValueChange = { editName.value = it },
                label         = "场地名称",
                placeholder   = court.name,
                singleLine    = true,
                modifier      = Modifier.fillMaxWidth(),
            )

            // 启用开关
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment   = Alignment.CenterVertically,
            ) {
                Column(verticalArrangement = Arrangement.Top) {
                    // Both status lines follow editEnabled, not the court's stored flag, so they
                    // change as soon as that state changes.
                    Text(if (editEnabled.value) "已启用" else "已停用", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                    Text(if (editEnabled.value) "场地可正常预订" else "场地暂不可预订", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
                }
                // Turning the switch off does not touch editEnabled here, so the switch stays
                // checked until something else sets editEnabled to false.
                Switch(
                    checked = editEnabled.value,
                    onCheckedChange = { enabled ->
                        if (!enabled) {
                            // 禁用需二次确认
                            confirmDisableCourt.value = court
                        } else {
                            // The local flag is set before the update call returns, and nothing
                            // shown here reverts it if the update fails.
                            editEnabled.value = true
                            // A name is sent only when it is changed and not blank. With
                            // court.name "A1", a field of "A1" or "  " sends null, and "B2" sends
                            // "B2".
                            vm.updateCourt(venueId, court.id, name = editName.value.takeIf { it != court.name && it.isNotBlank() }, enabled = true)
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor    = SbColors.Neutral.surface,
                        checkedTrackColor    = SbColors.Brand.primary,
                        uncheckedThumbColor  = SbColors.Neutral.surface,
                        uncheckedTrackColor  = SbColors.Neutral.divider,
                    ),
                )
            }

            // 保存按钮
            SbButton(
                text     = "保存",
                onClick  = {
                    vm.updateCourt(
                        venueId  = venueId,
                        courtId  = court.id,
                        name     = editName.value.takeIf { it != court.name && it.isNotBlank() },
                        enabled  = null,
                    )
                },
                loading  = state.value.saving,
                enabled  = !state.value.saving,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
