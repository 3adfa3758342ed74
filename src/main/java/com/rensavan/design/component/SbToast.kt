/*
 * Draws a single pill-shaped toast: the message in surface-colored text on a background chosen by
 * the toast type. It holds no state or timer, so placement and dismissal are left to the caller.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

@Composable
fun SbToast(message: String, type: SbToastType = SbToastType.Info) {
    // Each SbToastType maps to one semantic color, with Error using the danger color. Because the
    // when is used as a value, it must cover every enum entry.
    val bg = when (type) {
        SbToastType.Info -> SbColors.Semantic.info
        SbToastType.Success -> SbColors.Semantic.success
        SbToastType.Warning -> SbColors.Semantic.warning
        SbToastType.Error -> SbColors.Semantic.danger
    }
    // A 999.dp corner radius is larger than any normal toast height, so both ends render as full
    // semicircles.
    val shape = RoundedCornerShape(999.dp)
    Box(
        modifier = Modifier
            .clip(shape)
            .background(bg, shape)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            color = SbColors.Neutral.surface,
            style = SbTypeGenerated.bodyMd,
        )
    }
}
