/*
 * Draws a tappable card that shows the venue's address and asks for the map to be shown. The
 * caller owns a shared MutableState flag, and a tap anywhere on the row sets it to true. This item
 * never sets the flag back to false, so closing the map is left to whoever holds the state. An
 * instance is invoked inside a lazy-list item scope.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.api.dto.VenueDto

/** Address row that opens the map when tapped. */
internal class VenueMapItem(
    private val showMap: MutableState<Boolean>,
    private val venue: VenueDto,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SbCard(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                    .clickable { showMap.value = true }
                    .padding(vertical = SbSpacingGenerated.sm),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The pin icon has a null content description, which marks it as decorative.
                Icon(Icons.Filled.LocationOn, null, modifier = Modifier.size(17.dp), tint = SbColors.Brand.primary)
                // The weight gives the address all width left over, which keeps the label and
                // chevron at the row's end. A long address wraps instead of pushing them out.
                Text(venue.address, modifier = Modifier.weight(1f), style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                Text("查看地图", style = SbTypeGenerated.labelMd, color = SbColors.Brand.primary)
                Icon(Icons.Filled.ChevronRight, null, modifier = Modifier.size(16.dp), tint = SbColors.Brand.primary)
            }
        }
    }
}
