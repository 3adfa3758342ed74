/*
 * Emits the children of a flow row in a fixed order: a muted prompt label, one pill chip per
 * nickname suggestion, then a refresh action. The caller owns the suggestion list and both
 * callbacks, and this class only renders them and reports taps. Tapping a chip hands its text to
 * onChange. Tapping the refresh row calls onNextBatch, and new chips appear only when the caller
 * recomposes this content with a new list.
 */
package com.rensavan.feature.auth.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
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
import com.rensavan.feature.common.warm.WarmColors

/** "不知道叫啥？试试" + 昵称候选（点击填入）+ 换一批。 */
internal class NicknameCardSuggestionsContent(
    private val suggestions: List<String>,
    private val onNextBatch: () -> Unit,
    private val onChange: (String) -> Unit,
) {
    /**
     * The scope arrives as a parameter rather than as a receiver, so the call site passes in its
     * FlowRow scope. Only the label uses it, to centre itself vertically within its line.
     */
    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        Text(
            text = "不知道叫啥？试试",
            color = SbColors.Neutral.ink3,
            fontSize = 11.5.sp,
            modifier = flowRowScope.run { Modifier.align(Alignment.CenterVertically) },
        )
        // 候选 = 操作点（点击填入昵称）
        for (s in suggestions) {
            // Each chip is clipped to the pill shape before its background and click are applied,
            // so both the tint and the ripple follow the rounded corners. An empty list produces
            // no chips, which leaves the label directly beside the refresh action.
            Box(
                modifier = Modifier
                    .height(28.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(WarmColors.tint)
                    .clickable(onClick = { onChange(s) })
                    .padding(horizontal = 11.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = s,
                    color = WarmColors.primary,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
        // 换一批（点击换一组候选）
        Row(
            modifier = Modifier
                .height(28.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                .clickable(onClick = onNextBatch)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // The icon has no content description, so the "换一批" text inside the same clickable row
            // is what describes the action.
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = null,
                tint = SbColors.Neutral.ink3,
                modifier = Modifier.size(14.dp),
            )
            Text(
                text = "换一批",
                color = SbColors.Neutral.ink3,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
