/*
 * Builds one full-width tappable menu row, laid out from the start edge as a brand-tinted icon, a
 * label that stretches over spare width, then optional supporting text and an optional chevron at
 * the end. A click anywhere in the row calls onClick.
 */
package com.rensavan.design.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * A tappable menu row. Icon + label left-aligned, optional supporting text,
 * optional trailing chevron.
 */
@Composable
fun SbSheetMenuRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    supporting: String? = null,
    showChevron: Boolean = true,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = SbSpacingGenerated.md, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = SbColors.Brand.primary,
            modifier = Modifier.size(22.dp),
        )
        Text(
            text = label,
            style = SbTypeGenerated.bodyLg,
            color = SbColors.Neutral.ink,
            modifier = Modifier.weight(1f),
        )
        // Only null hides the supporting text; an empty string still emits a Text plus its
        // surrounding gap.
        if (supporting != null) {
            Text(
                text = supporting,
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
            )
        }
        if (showChevron) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = SbColors.Neutral.ink3,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
