/*
 * Shows the orders screen's error message as a full-width, danger-coloured small label inside a
 * lazy list item.
 */
package com.rensavan.feature.coach.booking.order

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

private class CoachOrdersErrorContent(val ui: State<MyCoachOrdersUiState>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Only valid while the state holds an error; if error is null when this runs, the non-null
        // assertion throws.
        val error = ui.value.error!!
        Text(
            text = error,
            style = SbTypeGenerated.labelSm,
            color = SbColors.Semantic.danger,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
