/*
 * Renders a venue's price row for a list. venuePriceLabel turns the venue into its display text,
 * formatting the min and max fen values only for venues that are not public-free. VenuePriceLine
 * shows that text and adds a tag for free venues.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.venue.api.dto.VenueDto
import com.rensavan.feature.venue.api.dto.isPublicFree

/** 收费场用价格区间；免费场用「免费」；后端已下发价格时仍优先按免费展示 */
fun venuePriceLabel(venue: VenueDto): String =
    if (venue.isPublicFree()) "免费" else formatVenuePriceRange(venue.priceMinFen, venue.priceMaxFen)

/** 列表价格行：主色=收费 · 辅色=免费，免费场另加「公共场地」标签 */
@Composable
fun VenuePriceLine(venue: VenueDto, modifier: Modifier = Modifier) {
    // spacedBy inserts the xs gap only between children, so a paid venue with a single Text gets
    // no trailing space.
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        // isPublicFree() is checked in the label, the color and the tag, so all three always agree
        // for a given venue.
        Text(
            venuePriceLabel(venue),
            color = if (venue.isPublicFree()) SbColors.Brand.secondary else SbColors.Brand.primary,
            style = SbTypeGenerated.titleMd,
        )
        // 免费场地加一个小标签
        if (venue.isPublicFree()) {
            // RoundedCornerShape(50) means 50 percent corners, which gives the tag pill-shaped
            // ends at any text width.
            Text(
                "公共场地",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(SbColors.Brand.secondary.copy(alpha = 0.13f))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = SbColors.Brand.secondary,
                style = SbTypeGenerated.labelSm
            )
        }
    }

}
