/*
 * Draws an overlapping row of circular avatars, each ringed with a paper-coloured border, and a
 * 3dp progress bar that lays an ink fill over a line-coloured track, sized by a fraction clamped
 * through safeFraction.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 头像簇（AVATAR CLUSTER），每个头像带纸色圈描边，相互重叠排列。 */
@Composable
fun RaceFaces(faces: List<RaceFace>, size: Dp = 22.dp, inset: Float = 10f) {
    // The -6dp spacing pulls each avatar 6dp over the previous one, and the 2dp paper ring keeps
    // the overlap visible.
    Row(
        horizontalArrangement = Arrangement.spacedBy((-6).dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The inset parameter is passed on as the avatar's fontSize.
        faces.forEachIndexed { _, f ->
            RaceAvatar(
                avatarUrl = f.avatarUrl,
                nickname = f.nickname,
                seed = f.seed,
                size = size,
                fontSize = inset,
                modifier = Modifier.border(2.dp, RaceColors.paper, CircleShape),
            )
        }
    }
}

/** 3dp 进度条（线色槽 + ink 填充）。 */
@Composable
fun RaceBar3(fraction: Float, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().height(3.dp).background(RaceColors.line)) {
        Box(
            Modifier
                .fillMaxWidth(fraction.safeFraction())
                .fillMaxHeight()
                .background(RaceColors.ink),
        )
    }
}

/**
 * NaN becomes 0f and other values are clamped, so 1.4f gives 1f and -0.2f gives 0f.
 */
fun Float.safeFraction(): Float = if (isNaN()) 0f else coerceIn(0f, 1f)
