/*
 * Renders one court row of a lazy list, with a divider below it. Tapping the row marks that court
 * as the one being edited. It also copies the court's name and enabled flag into edit state owned
 * by the caller.
 */
package com.rensavan.feature.venue.operate.courts

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto

public class VenueCourtItemContent(
    private val items: List<VenueCourtDto>,
    private val editName: MutableState<String>,
    private val editEnabled: MutableState<Boolean>,
    private val editingCourt: MutableState<VenueCourtDto?>,
    private val state: State<CourtManageState>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
            val dto = items[index]
                // The edit fields are filled from the tapped item when the click happens, so the
                // edit form starts from that court's current values.
                CourtRow(dto = dto, onClick = {
                    editingCourt.value = dto
                    editName.value = dto.name
                    editEnabled.value = dto.enabled
                })
            // No divider after the last court
            if (dto != state.value.courts.lastOrNull()) {
                // The check compares, by equality, against the last court in the current state,
                // not against the last index of items.
                HorizontalDivider(
                    modifier = Modifier
                        .padding(horizontal = SbSpacingGenerated.lg),
                    thickness = 0.5.dp,
                    color = SbColors.Neutral.divider,
                )
            }
        }
}
