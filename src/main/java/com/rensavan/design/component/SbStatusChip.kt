/*
 * Draws a pill-shaped status chip. One colour is chosen from the tone and used at three strengths:
 * a faint fill, a nearly opaque dot and label text at full strength.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/** Small rounded status chip. */
@Composable
fun SbStatusChip(
    label: String,
    tone: SbStatusTone,
    modifier: Modifier = Modifier,
) {
    // This when has no else branch, so adding a tone to the enum will not compile until it gets a
    // colour here. Rejected and Expired share the muted ink, so only their labels tell them apart.
    val primary = when (tone) {
        SbStatusTone.Pending -> SbColors.Brand.primary
        SbStatusTone.Accepted -> SbColors.Brand.secondary
        SbStatusTone.Active -> SbColors.Semantic.success
        SbStatusTone.Rejected, SbStatusTone.Expired -> SbColors.Neutral.ink3
    }

    // A corner radius of 50 percent gives fully round ends. The padding comes after the
    // background, so the padding area also takes the 13 percent fill.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(primary.copy(alpha = 0.13f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The same 50 percent shape on a 6dp square makes a circular dot.
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(RoundedCornerShape(50))
                .background(primary.copy(alpha = 0.9f)),
        )
        Text(
            text = label,
            modifier = Modifier.padding(start = 5.dp),
            color = primary,
            style = SbTypeGenerated.labelMd,
        )
    }
}
