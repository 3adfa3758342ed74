/*
 * Composable building blocks for a step-by-step option picker: a numbered step header, a padded
 * row that holds options side by side, and tappable option cards with an icon slot and a label. No
 * selection state is kept here. Callers pass `selected` and handle `onClick`. The card hands
 * `selected` to its icon slot, so `WarmLevelBars` and `WarmOptionIcon` can recolour themselves to
 * match the card. `WarmOption` leaves the icon slot empty and uses `weight` so its cards share the
 * row width equally.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun WarmStepHeader(
    index: String,
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, top = 26.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each of the three texts uses `alignByBaseline`, so the small mono index, the heavier
        // title and the subtitle share one baseline despite different font sizes; this overrides
        // the row's top alignment for them.
        Text(
            text = index,
            color = WarmColors.primary,
            style = RaceText.mono(11f, 0.06f),
            modifier = Modifier.alignByBaseline(),
        )
        Text(
            title,
            color = SbColors.Neutral.ink,
            style = RaceText.heavy(16f, lh = 1.3f),
            modifier = Modifier.alignByBaseline(),
        )
        if (subtitle != null) {
            // The weighted spacer takes all spare width and pushes the subtitle to the right edge;
            // with no subtitle, the index and title stay packed at the start.
            Spacer(Modifier.weight(1f))
            Text(
                subtitle,
                color = SbColors.Neutral.ink3,
                fontSize = 11.5.sp,
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}

@Composable
internal fun WarmOptionRow(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    // The 20dp side padding matches the step header, so options line up under the header text;
    // children get `RowScope` and can use `weight`.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
        content = content,
    )
}

@Composable
internal fun WarmOptionCard(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = 62.dp,
    enabled: Boolean = true,
    icon: @Composable (Boolean) -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    // The selected state changes three things at once: a tinted fill, a 1.6dp primary border and a
    // primary label colour.
    Column(
        modifier = modifier
            .height(height)
            .alpha(if (enabled) 1f else 0.42f)
            .warmCard(
                radius = 18.dp,
                color = if (selected) {
                    // Compositing the tint over white yields a fill that does not let whatever
                    // lies behind the card show through.
                    WarmColors.tintSoft.compositeOver(Color.White)
                } else {
                    Color.White
                },
            )
            .then(
                if (selected) {
                    // The border uses the same 18dp radius as the card, so the outline follows its
                    // rounded corners.
                    Modifier.border(1.6.dp, WarmColors.primary, shape)
                } else {
                    Modifier
                },
            )
            .clickable(enabled = enabled, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icon(selected)
        Text(
            label,
            color = if (selected) WarmColors.primary else SbColors.Neutral.ink2,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * 纯文字选项：放在 [WarmOptionRow] 里与同行选项等分宽度，选中态与 [WarmOptionCard] 相同。
 */
@Composable
internal fun RowScope.WarmOption(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The icon slot is left empty, so only the label is centred in the card.
    WarmOptionCard(
        label = label,
        selected = selected,
        onClick = onClick,
        modifier = Modifier.weight(1f),
        height = 48.dp,
    ) {}
}

@Composable
internal fun WarmLevelBars(level: Int, selected: Boolean) {
    val active = if (selected) WarmColors.primary else SbColors.Neutral.ink3
    val inactive = if (selected) WarmColors.light.copy(alpha = 0.4f) else SbColors.Functional.disabled
    Row(
        modifier = Modifier.height(14.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The bar heights are 6, 10 and 14dp, bottom-aligned in a 14dp row, so they rise like a
        // signal meter. Bars whose index is below `level` are active: with level 2, the first two
        // bars are active and the third is inactive. A level of 0 or less leaves all three
        // inactive, and 3 or more makes all three active.
        listOf(6, 10, 14).forEachIndexed { index, height ->
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(height.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(if (index < level) active else inactive),
            )
        }
    }
}

@Composable
internal fun WarmOptionIcon(icon: ImageVector, selected: Boolean) {
    // The icon is decorative, with a null content description, so the card label alone names the
    // option. When selected, it takes the same primary tint as the label.
    Icon(
        imageVector = icon,
        contentDescription = null,
        tint = if (selected) WarmColors.primary else SbColors.Neutral.ink3,
        modifier = Modifier.size(19.dp),
    )
}
