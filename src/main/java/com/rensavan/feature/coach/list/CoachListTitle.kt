/*
 * Shows one fixed heading string in the design system's ink color and headline type.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.CoachListTitle() {
    Text(
        text = "找教练",
        color = SbColors.Neutral.ink,
        style = SbTypeGenerated.headlineMd,
    )
}
