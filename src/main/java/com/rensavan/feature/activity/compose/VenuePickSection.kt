package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Column content for the venue part of the compose form. It renders the venue card; a pick opens
 * the venue picker.
 */
@Composable
internal fun ColumnScope.venueFields(form: ComposeForm, onPick: () -> Unit) {
    VenuePickCard(form, onPick)
}
