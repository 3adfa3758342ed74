/*
 * Holds one lazy-list item drawing a horizontal divider in the design system's divider color,
 * identical in output to lambda_83157635.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors

internal object ComposableSingletonsVenueDetailScreenKtLambda445082814 {
  val lambda_445082814: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider(color = SbColors.Neutral.divider)
  }
}
