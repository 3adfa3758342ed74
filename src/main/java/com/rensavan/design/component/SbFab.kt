/*
 * Draws a tappable card: a row holding a filled brand-colour circle with the icon, beside a column
 * with the label and optional subtitle. The card is tinted with the brand colour at low alpha and
 * outlined at a higher alpha. The whole card, not only the icon, receives clicks.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 大号新建入口卡：品牌色圆形图标 + 标题 + 说明，整卡可点。subtitle 为 null 时只显示标题。
 */
@Composable
fun SbFab(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    // One shape is shared by clip, background and border, so all three follow the same corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // Clip before background and clickable keeps the fill and ripple inside the rounded card.
    Row(
        modifier = modifier
            .clip(shape)
            .background(SbColors.Brand.primary.copy(alpha = 0.06f), shape)
            .border(1.dp, SbColors.Brand.primary.copy(alpha = 0.4f), shape)
            .clickable(onClick = onClick)
            .padding(SbSpacingGenerated.lg),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 40 dp circle around a 22 dp icon leaves 9 dp of brand colour on each side.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(SbColors.Brand.primary),
            contentAlignment = Alignment.Center,
        ) {
            // No content description: the label text beside it already names the action.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = SbColors.Neutral.surface,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(text = label, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            // When subtitle is null the column holds only the label, so the card is shorter.
            if (subtitle != null) {
                Text(text = subtitle, color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
            }
        }
    }
}
