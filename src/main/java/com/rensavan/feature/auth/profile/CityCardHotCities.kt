/*
 * Shows a "热门" label followed by up to five tappable pill chips taken from the start of
 * CityCatalog.hot, laid out inside a FlowRow. Tapping a chip passes that city's name to onPick.
 * The function keeps no state, so the caller handles the selection.
 */
package com.rensavan.feature.auth.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.common.city.CityCatalog
import com.rensavan.feature.common.warm.WarmColors

/** "热门" 快捷标签 (前 5) */
@Composable
internal fun FlowRowScope.CityCardHotCities(onPick: (String) -> Unit) {
    // The label is centered vertically so it lines up with the 28dp chips beside it.
    Text(
        "热门",
        color = SbColors.Neutral.ink3,
        fontSize = 11.5.sp,
        modifier = Modifier.align(Alignment.CenterVertically)
    )
    // take(5) yields fewer chips when the catalog is shorter. When it is empty, the label stands
    // alone.
    CityCatalog.hot.take(5).forEach { hot ->
        Box(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                .background(WarmColors.page)
                .clickable { onPick(hot.name) }
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            // Padding comes after clickable in the modifier chain, so the padded margin around
            // this text also responds to taps.
            Text(
                hot.name,
                color = SbColors.Neutral.ink2,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
