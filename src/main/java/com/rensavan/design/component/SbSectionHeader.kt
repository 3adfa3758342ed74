/*
 * Draws a single Text styled as a section title, with no padding of its own.
 */
package com.rensavan.design.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/** 列表分区标题：titleMd、ink 色，间距由调用方的 modifier 决定。 */
@Composable
fun SbSectionHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = SbColors.Neutral.ink,
        style = SbTypeGenerated.titleMd,
    )
}
