package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.data.VenueRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one venue-order row per index, for use inside a lazy list item.
 */
internal class PlanVenueOrderItem(
    private val items: List<VenueOrderDto>,
    private val scope: CoroutineScope,
    private val venueRepo: VenueRepository,
    private val onPick: (VenueOrderDto) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise this throws IndexOutOfBoundsException.
        val dto = items[index]
        val label = formatOrderSlotLabel(dto.startAtMillis, dto.endAtMillis)
        // Keyed on every input so the same click handler survives recomposition; a changed order,
        // scope, repository or callback builds a new one.
        val pick = remember(scope, venueRepo, dto, onPick) { PlanVenuePickClick(scope, venueRepo, dto, onPick) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = pick)
                .padding(vertical = SbSpacingGenerated.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = label, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        }
        // Drawn after every row, including the last.
        HorizontalDivider(color = SbColors.Neutral.divider)
    }
}
