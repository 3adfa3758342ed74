/*
 * Holds one lazy-list item that draws a horizontal divider in the design system's divider color,
 * rendering the same as lambda_445082814.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors

internal object ComposableSingletonsVenueDetailScreenKt2 {
    val lambda_83157635: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(color = SbColors.Neutral.divider)
    }
}
