/*
 * Renders a full-width tappable row for one venue order, showing its booking slot as text with a
 * divider beneath. The click handler comes from VenueDetailLaunch, built from the scope,
 * repository, order and callback. The chosen venue reaches the caller only through onPick as a
 * PlanVenueSel.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
 * One venue-order row; tapping it loads the venue and picks it with the order's booking window.
 */
@Composable
internal fun PlanVenueOrderItem(
    o: VenueOrderDto,
    scope: CoroutineScope,
    venueRepository: VenueRepository,
    onPick: (PlanVenueSel) -> Unit,
) {
    // Derived from the order's start and end millis on every recomposition.
    val label = formatOrderSlotLabel(o.startAtMillis, o.endAtMillis)
    // Keyed on all four inputs, so a new order or callback yields a fresh handler instead of a
    // stale one.
    val pick = remember(scope, venueRepository, o, onPick) { VenueDetailLaunch(scope, venueRepository, o, onPick) }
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
    // Sits outside the Column, so it is neither padded nor clickable.
    HorizontalDivider(color = SbColors.Neutral.divider)
}
