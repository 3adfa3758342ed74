package com.rensavan.feature.venue.operate

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Label of the "switch to personal" text button. Declared on [RowScope] so it can be used
 * directly as the button's content.
 */
@Composable
fun RowScope.SwitchToPersonalLabel() {
    // Colour and style come from the design tokens, so restyling belongs in SbColors and
    // SbTypeGenerated.
    Text(
        "切换到个人",
        color = SbColors.Brand.primary,
        style = SbTypeGenerated.labelMd,
    )
}
