/*
 * Draws a pill-shaped clickable row whose colors, padding and label style are each looked up by
 * private helpers from the variant, size and enabled flag. SbButton resolves these once per
 * composition, then lays out an optional leading spinner or icon followed by the label text.
 * Loading takes priority over the icon and also blocks clicks, while the disabled state overrides
 * every variant's colors.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** Pill-shaped 4-variant button with a built-in loading state. */
@Composable
fun SbButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: SbButtonVariant = SbButtonVariant.Primary,
    size: SbButtonSize = SbButtonSize.Md,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
) {
    // colorsFor checks enabled before variant, so a disabled Danger button gets the same colors as
    // a disabled Primary one.
    val colors = colorsFor(variant, enabled)
    val pad = paddingFor(size)
    val style = textStyleFor(size)
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)

    Row(
        modifier = modifier
            .clip(shape)
            .background(colors.bg)
            .clickable(enabled = enabled && !loading, onClick = { onClick() })
            .padding(pad),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // At most one leading element appears: with loading true and an icon set, the spinner
        // replaces the icon, and with neither the label stands alone, so spacedBy adds no gap.
        when {
            loading -> CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = colors.fg,
                strokeWidth = 2.dp,
            )
            icon != null -> Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.fg,
            )
        }
        Text(text = text, color = colors.fg, style = style)
    }
}

/**
 * Returns the shared disabled colors for any variant when enabled is false, and otherwise maps
 * each variant to its own background and content colors.
 */
private fun colorsFor(variant: SbButtonVariant, enabled: Boolean): ButtonColors {
    if (!enabled) return ButtonColors(
        SbColors.Functional.disabled,
        SbColors.Neutral.ink3,
        null,
    )
    return when (variant) {
        SbButtonVariant.Primary -> ButtonColors(
            SbColors.Brand.primary,
            SbColors.Neutral.surface,
            null,
        )
        SbButtonVariant.Secondary -> ButtonColors(
            Color.Transparent,
            SbColors.Neutral.ink,
            SbColors.Neutral.ink,
        )
        SbButtonVariant.Ghost -> ButtonColors(
            SbColors.Neutral.divider,
            SbColors.Neutral.ink,
            null,
        )
        SbButtonVariant.Danger -> ButtonColors(
            SbColors.Semantic.danger,
            SbColors.Neutral.surface,
            null,
        )
    }
}

/**
 * Padding grows with size; for example, Lg puts 24 dp on each side and 14 dp above and below the
 * content.
 */
private fun paddingFor(size: SbButtonSize): PaddingValues = when (size) {
    SbButtonSize.Sm -> PaddingValues(horizontal = 14.dp, vertical = 8.dp)
    SbButtonSize.Md -> PaddingValues(horizontal = 18.dp, vertical = 10.dp)
    SbButtonSize.Lg -> PaddingValues(horizontal = 24.dp, vertical = 14.dp)
}

/**
 * Md and Lg share the titleMd style, so those two sizes differ only in padding.
 */
private fun textStyleFor(size: SbButtonSize): TextStyle = when (size) {
    SbButtonSize.Sm -> SbTypeGenerated.labelMd
    SbButtonSize.Md -> SbTypeGenerated.titleMd
    SbButtonSize.Lg -> SbTypeGenerated.titleMd
}
