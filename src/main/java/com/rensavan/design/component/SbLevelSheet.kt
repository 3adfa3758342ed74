/*
 * Renders a bottom sheet that asks how well the user plays a given sport and offers three fixed
 * level cards plus a confirm button. SbLevelSheet owns no state. It highlights the card whose list
 * index equals `selected`, and it reports taps through onSelect with that index. The caller must
 * store the index and pass it back as `selected` so that the highlight moves. LevelOptionCard
 * draws each card, and RadioCircle draws the trailing indicator, both driven by the same selected
 * flag.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** 等级选项：标题与说明（SbBottomSheet + 3 档卡选择 + 确定按钮）。 */
private data class LevelOption(val title: String, val description: String)

/**
 * The list order defines the level indices sent to onSelect: 0 is the first entry, 1 the second
 * and 2 the third.
 */
private val LEVEL_OPTIONS = listOf(
    LevelOption("入门", "刚接触 / 偶尔玩"),
    LevelOption("进阶", "每周规律、动作熟练、能打完整局"),
    LevelOption("高级", "竞技 / 可指导、技术全面"),
)

/**
 * Confirming calls onConfirm with no arguments, so the caller reads the chosen level from its own
 * state. A `selected` value outside 0..2, such as -1, leaves every card unhighlighted.
 */
@Composable
fun SbLevelSheet(
    sportLabel: String,
    selected: Int,
    onSelect: (Int) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.xxl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "你练${sportLabel}到什么水平？",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                text = "据实选择，越准越匹配到合拍的搭子",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink3,
            )

            Spacer(Modifier.height(SbSpacingGenerated.lg))
            LEVEL_OPTIONS.forEachIndexed { i, opt ->
                LevelOptionCard(
                    option = opt,
                    selected = selected == i,
                    onClick = { onSelect(i) },
                )
                // The gap goes only between cards. With three options, indices 0 and 1 get a
                // spacer and the last card does not.
                if (i < LEVEL_OPTIONS.lastIndex) Spacer(Modifier.height(SbSpacingGenerated.sm))
            }

            Spacer(Modifier.height(SbSpacingGenerated.xl))
            SbButton(
                text = "确定",
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth(),
                size = SbButtonSize.Lg,
            )
            Spacer(Modifier.height(SbSpacingGenerated.lg))
        }
    }
}

@Composable
private fun LevelOptionCard(
    option: LevelOption,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    val border = if (selected) SbColors.Brand.primary else SbColors.Neutral.divider
    val bg = if (selected) SbColors.Sport.running else SbColors.Neutral.warmSurface
    // Clipping comes before clickable so the ripple stays inside the rounded shape. Padding comes
    // after clickable so the whole padded card is the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bg, shape)
            .border(if (selected) 1.5.dp else 1.dp, border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight(1f) lets the text column fill the remaining width, which pushes the radio
        // circle to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = option.title,
                style = SbTypeGenerated.bodyLg.copy(fontWeight = FontWeight(600)),
                color = if (selected) SbColors.Brand.primary else SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = option.description,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
        }
        RadioCircle(selected = selected)
    }
}

@Composable
private fun RadioCircle(selected: Boolean) {
    // Both branches use the same 20dp box, so switching the selection changes only the appearance
    // and never shifts the card's layout.
    if (selected) {
        // 选中：品牌圆 + 内白点
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(SbColors.Brand.primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The 8dp dot is centered by the parent's contentAlignment, which leaves a 6dp brand
            // ring on each side.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(SbColors.Neutral.surface, CircleShape),
            )
        }
    } else {
        // The unselected state is an empty ring with only a 1.5dp divider-colored border and no
        // fill.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .border(1.5.dp, SbColors.Neutral.divider, CircleShape),
        )
    }
}
