/*
 * Renders the quick-entry block of the venue home list as a heading, a row of three venue-scoped
 * buttons and a row of two buttons that need no venue. The composable keeps no state of its own.
 * It reads venueId from VenueHomeUiState and passes it to onCourts, onPricing and onGrid. onOrders
 * and onVenueDynamic are passed through unchanged. Recomposing with a new ui value is what
 * switches the first row between disabled and enabled.
 */
package com.rensavan.feature.venue.operate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Quick-entry section of the venue home list; venue-scoped buttons stay disabled until a venue id is known.
 * The enabled flags follow ui, so they update once venueId changes from null to a value.
 */
@Composable
internal fun ManagementSection(
    ui: VenueHomeUiState,
    onCourts: (String) -> Unit,
    onPricing: (String) -> Unit,
    onGrid: (String) -> Unit,
    onOrders: () -> Unit,
    onVenueDynamic: () -> Unit,
) {
    // The md gap separates the heading and both rows, giving three evenly spaced children.
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
        Text(
            text = "快捷入口",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
        )
        // Each button has weight 1f, so the three split the width that remains after the two md
        // gaps equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            verticalAlignment = Alignment.Top,
        ) {
            // The null check keeps a tap from reaching onCourts without an id even if the enabled
            // flag lags behind the state.
            SbButton(
                text = "场地管理",
                onClick = {
                    ui.venueId?.let { onCourts(it) }
                },
                modifier = Modifier.weight(1f),
                enabled = ui.venueId != null,
            )
            SbButton(
                text = "价格规则",
                onClick = {
                    ui.venueId?.let { onPricing(it) }
                },
                modifier = Modifier.weight(1f),
                enabled = ui.venueId != null,
            )
            // This follows the same guard as the courts and pricing buttons: when venueId is null
            // the lambda does nothing and onGrid is never called.
            SbButton(
                text = "场次管理",
                onClick = {
                    ui.venueId?.let { onGrid(it) }
                },
                modifier = Modifier.weight(1f),
                enabled = ui.venueId != null,
            )
        }
        // No enabled argument is passed here, so these buttons use SbButton's default and do not
        // depend on venueId.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            verticalAlignment = Alignment.Top,
        ) {
            SbButton(
                text = "我的订单",
                onClick = onOrders,
                modifier = Modifier.weight(1f),
            )
            // Only this button sets a variant, so the Ghost style sets it apart from the other
            // four.
            SbButton(
                text = "场馆动态",
                onClick = onVenueDynamic,
                modifier = Modifier.weight(1f),
                variant = SbButtonVariant.Ghost,
            )
        }
    }
}
