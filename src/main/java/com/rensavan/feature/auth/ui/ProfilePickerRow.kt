/*
 * Draws a full-width tappable picker row: the chosen value, or the placeholder in a lighter color,
 * with a trailing arrow.
 */
package com.rensavan.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 资料表单里的选择行（城市 / 学校）：显示已选值，未选时显示 [placeholder]；点击整行由 [onClick] 打开选择器。
 */
@Composable
fun ProfilePickerRow(value: String?, placeholder: String, onClick: () -> Unit) {
    // The same shape goes to clip and to border, so the fill, the click ripple and the outline
    // share one set of rounded corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // Clickable comes before padding, so the padded area is part of the tap target and the whole
    // row opens the picker.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SbColors.Neutral.surface)
            .border(1.dp, SbColors.Neutral.divider, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text fill the width the icon leaves, which pins the arrow to the
        // end. Only null switches to the placeholder: an empty string still counts as a chosen
        // value and is drawn in ink.
        Text(
            value ?: placeholder,
            modifier = Modifier.weight(1f),
            style = SbTypeGenerated.bodyMd,
            color = if (value != null) SbColors.Neutral.ink else SbColors.Neutral.ink3,
        )
        // The arrow has no content description because the row's click handles the action.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = SbColors.Neutral.ink3,
        )
    }
}
