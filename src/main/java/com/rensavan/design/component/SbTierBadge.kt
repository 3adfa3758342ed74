/*
 * Renders a pill-shaped badge for a coach tier. tierBadgeLabel maps the tier string to display
 * text, and SbTierBadge draws that text in tinted brand colors, or draws nothing when there is no
 * label.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/** 教练方应该显示的认证徽章文案；非 GOLD 返回 null（不渲染此徽章）。 */
internal fun tierBadgeLabel(tier: String): String? = if (tier == "GOLD") "金牌教练" else null

@Composable
fun SbTierBadge(tier: String, modifier: Modifier = Modifier) {
    // This returns early when the label is null, so any tier other than exactly "GOLD" (matched
    // case-sensitively, so "gold" does not match) emits nothing and takes no layout space.
    val label = tierBadgeLabel(tier) ?: return
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(SbColors.Brand.secondary.copy(alpha = 0.13f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = SbColors.Brand.secondary,
        style = SbTypeGenerated.labelMd,
    )
}
