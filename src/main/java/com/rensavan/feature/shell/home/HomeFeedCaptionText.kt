/*
 * Holds a fixed rounded caption chip reading "仅女生可见" ("visible only to girls"), styled with the
 * warm palette.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.common.warm.WarmColors

/**
 * Modifier order matters here: clip comes first so the tinted background is cut to the pill shape,
 * and padding comes after background so the tint fills the space around the small bold text.
 */
internal val HomeFeedCaptionText: @Composable () -> Unit = {
    Text(
        "仅女生可见",
        modifier = Modifier
            .clip(RoundedCornerShape(SbRadiusGenerated.pill))
            .background(WarmColors.tint)
            .padding(horizontal = 8.dp, vertical = 1.dp),
        color = WarmColors.primary, fontSize = 10.sp, fontWeight = FontWeight.Bold,
    )
}
