package com.rensavan.feature.activity.detail

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

// Small composables for the activity detail screen: a "more" square button
// and an inline error state with a retry button.

@Composable
private fun MoreSquare(onClick: () -> Unit) {
    // The border is applied after size, so it is drawn inside the fixed 52 dp square, and
    // clickable covers that same square.
    Box(
        modifier = Modifier
            .size(52.dp)
            .border(RaceDims.Stroke, RaceColors.OnInk40)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The second argument is the content description that screen readers announce; tint
        // overrides the icon's own colors.
        Icon(RaceIcons.More, "更多", Modifier.size(20.dp), tint = RaceColors.White)
    }
}

@Composable
private fun RaceInlineStateCentered(message: String, onRetry: () -> Unit) {
    // spacedBy adds 12 dp only between the message and the button, not before or after them.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RaceLabel(message, color = RaceColors.Mute, style = RaceText.sans(size = 12.5f))
        RaceButton(label = "重试", onClick = onRetry, style = RaceButtonStyle.Ghost, fullWidth = true)
    }
}
