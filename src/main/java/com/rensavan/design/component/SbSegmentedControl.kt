/*
 * Draws a pill-shaped row of labelled segments whose selection is owned by the caller. The control
 * reports taps through onSelect with the tapped index and highlights whichever index selectedIndex
 * names, so it changes only once the caller passes a new index back.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Segmented control for switching between two or more options. Each
 * segment has an equal share of the width; the active segment renders
 * solid brand primary, inactive ones sit on the surface colour with muted
 * text.
 */
@Composable
fun SbSegmentedControl(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 999.dp radius exceeds half of any plausible row height, so the ends are fully rounded;
    // clipping to the same shape keeps segment backgrounds inside the border.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(999.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // An empty list gives an empty bordered row, and a selectedIndex outside the list range
        // leaves every segment inactive.
        options.forEachIndexed { index, label ->
            val active = index == selectedIndex
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSelect(index) }
                    .background(if (active) SbColors.Brand.primary else SbColors.Neutral.surface)
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    style = SbTypeGenerated.labelMd,
                    color = if (active) SbColors.Neutral.surface else SbColors.Neutral.ink2,
                )
            }
        }
    }
}
