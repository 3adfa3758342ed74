/*
 * Draws a centred vertical placeholder with an optional icon, a required title, optional body text
 * and an optional primary button. Each optional part appears only when its inputs are non-null,
 * and all parts use the design system's spacing, type and colour tokens.
 */
package com.rensavan.design.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

@Composable
fun SbEmptyState(
    title: String,
    body: String? = null,
    icon: ImageVector? = null,
    onAction: (() -> Unit)? = null,
    actionLabel: String? = null,
) {
    // The xxl padding surrounds the whole group. spacedBy adds md gaps only between children that
    // are actually emitted, so an omitted icon, body or button leaves no blank gap.
    Column(
        modifier = Modifier.padding(SbSpacingGenerated.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        icon?.let {
            // With contentDescription set to null, accessibility services treat the icon as
            // decorative, and the title carries the meaning.
            Icon(
                it,
                contentDescription = null,
                modifier = Modifier.size(96.dp),
                tint = SbColors.Neutral.ink3,
            )
        }
        Text(
            text = title,
            style = SbTypeGenerated.headlineMd,
            color = SbColors.Neutral.ink,
            textAlign = TextAlign.Center,
        )
        if (body != null) {
            Text(
                text = body,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink3,
                textAlign = TextAlign.Center,
            )
        }
        // Both the callback and the label are required; if only one is supplied, no button is
        // shown.
        if (onAction != null && actionLabel != null) {
            SbButton(
                actionLabel,
                onClick = onAction,
                variant = SbButtonVariant.Primary,
                size = SbButtonSize.Md,
            )
        }
    }
}
