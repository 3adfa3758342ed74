/*
 * Draws a pill-shaped leader tier label in a colour chosen by tier, and draws nothing for tiers
 * that have no label.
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

/**
 * 领队认证等级徽章。
 * `GOLD` 金牌领队 / `CERTIFIED` 认证领队；其他值不渲染。
 */
fun leaderBadgeLabel(tier: String): String? = when (tier) {
    "GOLD" -> "金牌领队"
    "CERTIFIED" -> "认证领队"
    else -> null
}

@Composable
fun SbLeaderBadge(
    tier: String,
    modifier: Modifier = Modifier,
) {
    // The early return leaves no node at all for unlabeled tiers, so the caller's modifier is not
    // applied.
    val label = leaderBadgeLabel(tier) ?: return
    // GOLD uses the secondary colour. CERTIFIED, the only other labelled tier, falls through to
    // primary.
    val tint = if (tier == "GOLD") SbColors.Brand.secondary else SbColors.Brand.primary
    // The fill is the same tint at 13% alpha. RoundedCornerShape(50) means 50 percent, which gives
    // fully rounded ends.
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(tint.copy(alpha = 0.13f))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = tint,
        style = SbTypeGenerated.labelMd,
    )
}
