/*
 * Shows the current error message from the shared UI state as full-width text in the danger
 * colour, inside a lazy list item.
 */
package com.rensavan.feature.venue.booking.order

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

internal class VenueOrdersErrorText(private val uiState: State<MyVenueOrdersUiState>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The error must be non-null whenever this composes, because the !! throws a
        // NullPointerException on null.
        Text(uiState.value.error!!, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.danger, modifier = Modifier.fillMaxWidth())
    }
}
