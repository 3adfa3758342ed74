/*
 * Puts a fixed vertical gap, the height of the design system's large spacing value, between items
 * of a lazy list.
 */
package com.rensavan.feature.coach.booking.request

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.generated.SbSpacingGenerated

@Composable internal fun LazyItemScope.CoachRequestInboxSpacer() = Spacer(Modifier.height(SbSpacingGenerated.lg))
