/*
 * Holds a lazy-list item lambda that inserts a vertical spacer of the design system's lg height,
 * defined once at top level for reuse.
 */
package com.rensavan.feature.venue.operate.pricing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.generated.SbSpacingGenerated

internal val lgSpacerItem: @Composable LazyItemScope.() -> Unit = {
  Spacer(modifier = Modifier.height(SbSpacingGenerated.lg))
}
