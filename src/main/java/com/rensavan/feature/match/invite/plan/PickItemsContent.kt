package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.api.dto.VenueDto

/**
 * Draws one venue row per index. The index must lie within items, or items[index] throws.
 */
class PickItemsContent(
    private val items: List<VenueDto>,
    private val onPick: (PlanVenueSel) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val v = items[index]
        Column(
            Modifier
                .fillMaxWidth()
                .clickable { onPick(PlanVenueSel(venueId = v.id, venueName = v.name, venueAddress = v.address, lat = v.lat, lng = v.lng)) }
                .padding(vertical = SbSpacingGenerated.md),
        ) {
            Text(v.name, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
            Text(v.address, style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
        }
        // Drawn after every row, including the last.
        HorizontalDivider(color = SbColors.Neutral.divider)
    }
}
