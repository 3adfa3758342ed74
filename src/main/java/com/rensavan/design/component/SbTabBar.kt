/*
 * Renders the bottom tab bar as a surface-coloured column made of a divider and a 56dp row of
 * equal-width tab cells. Each cell works out from selectedId whether it is active, which decides
 * its tint and the optional pill behind its icon. Badges are looked up in badgeCounts by tab id,
 * and tabBadgeLabel decides only whether a badge shows. Taps report the tab id through onSelect;
 * the bar keeps no selection state of its own.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 角标文案：0 及以下不显示（null），超过 99 显示 "99+"。
 */
fun tabBadgeLabel(count: Int): String? = when {
    // A zero or negative count shows nothing.
    count <= 0 -> null
    // Example: 100 gives "99+", while 99 stays "99".
    count > 99 -> "99+"
    else -> count.toString()
}

/**
 * 底部 Tab 栏，每个 tab 等分宽度。选中项的图标落在 activeIconBg 色块上，图标与文字用 activeColor。
 *
 * badgeCounts 以 tab id 为键；计数大于 0 的 tab 显示角标：showBadgeNumber 为 true 时显示数字
 * （见 [tabBadgeLabel]），否则只显示红点。
 */
@Composable
fun SbTabBar(
    tabs: List<TabItem>,
    selectedId: String,
    onSelect: (String) -> Unit,
    badgeCounts: Map<String, Int> = emptyMap(),
    activeColor: Color = SbColors.Brand.primary,
    activeIconBg: Color = Color.Transparent,
    showBadgeNumber: Boolean = false,
) {
    // The background comes before navigationBarsPadding, so the surface colour also fills the
    // space behind the system navigation bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SbColors.Neutral.surface)
            .navigationBarsPadding(),
    ) {
        // A 1dp divider separates the bar from the content above.
        HorizontalDivider(thickness = 1.dp, color = SbColors.Neutral.divider)
        // The tab row has a fixed 56dp height, apart from the navigation bar inset.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
        ) {
            // Tabs are drawn in list order.
            tabs.forEach { tab ->
                val active = tab.id == selectedId
                // Inactive tabs use ink3 for both icon and label.
                val tint = if (active) activeColor else SbColors.Neutral.ink3
                // The whole cell, padding included, is the tap target, and tapping the active tab
                // still calls onSelect.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onSelect(tab.id) }
                        .padding(vertical = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Icon and badge share this Box so the badge can be aligned to the icon's
                    // corner.
                    Box {
                        // The pill always pads the icon; with the default transparent
                        // activeIconBg, the active tab shows no coloured block.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                                .background(if (active) activeIconBg else Color.Transparent)
                                .padding(horizontal = 12.dp, vertical = 2.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = tab.icon,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = tint,
                            )
                        }
                        // The badge hangs over the icon's top-right corner and takes no layout
                        // space of its own.
                        val count = badgeCounts[tab.id] ?: 0
                        // Only whether tabBadgeLabel returns null is used: a missing id, a zero or
                        // a negative count hides the badge, and otherwise SbBadge gets the raw
                        // count when numbers are on, or no count and a dot.
                        if (tabBadgeLabel(count) != null) {
                            SbBadge(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .offset(x = 4.dp, y = (-2).dp),
                                count = if (showBadgeNumber) count else null,
                                showDot = !showBadgeNumber,
                            )
                        }
                    }
                    // The label takes the same tint as the icon.
                    Text(
                        text = tab.label,
                        color = tint,
                        style = SbTypeGenerated.labelSm,
                    )
                }
            }
        }
    }
}
