/*
 * Draws a warm-toned section header row with a fixed 20dp side inset. The optional icon, title and
 * subtitle are packed at the start, and a tappable action label sits at the end.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceText

/**
 * 暖色分区标题：[icon]（可选）+ 标题 + 英文小字副标题，右侧可选「[actionLabel] ›」入口。
 *
 * 入口需要 actionLabel 与 onAction 同时给出才显示。
 */
@Composable
fun WarmSectionHeader(
    title: String,
    subtitle: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    icon: (@Composable () -> Unit)? = null,
) {
    // spacedBy(6.dp) applies to every child, including the weighted Spacer, so 6dp gaps also sit
    // on each side of it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp, top = 24.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is invoked inside the row, so it is vertically centered and spaced like the
        // texts.
        icon?.invoke()
        Text(
            title,
            color = SbColors.Neutral.ink,
            style = RaceText.heavy(18f, lh = 1.3f),
        )
        // Only null hides the subtitle. An empty string still adds a child and its 6dp gap.
        if (subtitle != null) {
            Text(
                subtitle,
                color = WarmColors.primary,
                style = RaceText.mono(10.5f),
            )
        }
        // Pushes the action to the end of the row; without an action the title stays packed at
        // the start.
        Spacer(Modifier.weight(1f))
        // Only the label text is clickable, not the whole row. A label with no handler shows
        // nothing.
        if (actionLabel != null && onAction != null) {
            Text(
                "$actionLabel ›",
                color = SbColors.Neutral.ink3,
                fontSize = 12.5.sp,
                modifier = Modifier.clickable(onClick = onAction),
            )
        }
    }
}
