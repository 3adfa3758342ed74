package com.rensavan.feature.venue.operate.orders

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.generated.SbSpacingGenerated

/**
 * Trailing lazy-list item that adds large spacing after the last row.
 */
private val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(SbSpacingGenerated.lg)) }
