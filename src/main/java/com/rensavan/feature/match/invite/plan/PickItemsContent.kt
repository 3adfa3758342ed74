/*
 * Renders one venue as a full-width tappable column, with the name above the address and a divider
 * below. A tap builds a PlanVenueSel from the VenueDto's id, name, address and coordinates, passes
 * no slot or order fields, and hands it to onPick.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.api.dto.VenueDto

/**
 * One nearby-venue row; tapping it picks the venue.
 */
@Composable
internal fun PlanVenueItem(
    v: VenueDto,
    onPick: (PlanVenueSel) -> Unit,
) {
    // Clickable comes before padding, so the padded vertical space also responds to taps.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { onPick(PlanVenueSel(id = v.id, name = v.name, address = v.address, lat = v.lat, lng = v.lng)) }
            .padding(vertical = SbSpacingGenerated.md),
    ) {
        Text(v.name, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        // The smaller label style and lighter ink mark the address as secondary to the name.
        Text(v.address, style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
    }
    // The divider sits outside the Column, so every row, including the last, ends with a
    // separator.
    HorizontalDivider(color = SbColors.Neutral.divider)
}
