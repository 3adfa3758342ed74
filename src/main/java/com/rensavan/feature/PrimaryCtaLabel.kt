package com.rensavan.feature

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.core.network.error.ErrorPresentation

// Button label for a modal error dialog; falls back to "好的" when the dialog has no primary CTA.
@Composable
internal fun RowScope.PrimaryCtaLabel(dialog: ErrorPresentation.ModalDialog) {
    // Only null falls back; an empty primaryCta renders an empty label.
    Text(dialog.primaryCta ?: "好的")
}
