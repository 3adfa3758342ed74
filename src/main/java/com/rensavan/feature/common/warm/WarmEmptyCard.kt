/*
 * Renders an empty-state card: a full-width column on a warmCard surface, centred, showing an icon
 * tile, a title, an optional subtitle and a WarmGradientButton that calls onAction.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

// ─── Üres állapot kártya ─────────────────────────────────────────────────

@Composable
fun WarmEmptyCard(
    title: String,
    subtitle: String?,
    actionLabel: String,
    onAction: () -> Unit,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    // padding comes after warmCard in the chain, so the insets fall inside the card surface rather
    // than around it.
    Column(
        modifier
            .fillMaxWidth()
            .warmCard(22.dp)
            .padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Box(
            Modifier.size(52.dp).clip(RoundedCornerShape(18.dp)).background(WarmColors.tint),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description leaves the icon out of accessibility semantics, so the
            // title carries the meaning.
            Icon(icon, null, Modifier.size(26.dp), tint = WarmColors.primary)
        }
        // Spacers are children too, so spacedBy(4.dp) wraps each one: the icon-to-title gap is 4 +
        // 8 + 4 = 16dp.
        Spacer(Modifier.height(8.dp))
        Text(title, color = SbColors.Neutral.ink, fontSize = 15.sp, fontWeight = FontWeight.Black)
        // A null, empty or whitespace-only subtitle skips the Text entirely, removing its spacedBy
        // gap as well.
        if (!subtitle.isNullOrBlank()) {
            Text(
                subtitle,
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
                textAlign = TextAlign.Center,
            )
        }
        // The text-to-button gap works out to 4 + 10 + 4 = 18dp.
        Spacer(Modifier.height(10.dp))
        WarmGradientButton(actionLabel, onClick = onAction, height = 40.dp, fontSize = 13.5.sp)
    }
}
