/*
 * Draws a small notification marker in the danger color: a rounded pill holding a number when a
 * count is supplied, or a plain dot when only the dot flag is set. The caller's modifier leads
 * each chain, so outer sizing or placement from the caller applies before the badge's own size,
 * clip and fill.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Shows a count pill (capped at "99+") when [count] is set, otherwise a small dot
 * when [showDot] is true, otherwise nothing.
 */
@Composable
fun SbBadge(
    modifier: Modifier = Modifier,
    count: Int? = null,
    showDot: Boolean = false,
) {
    // Branch order sets priority: a non-null count wins even when showDot is true, and with no
    // else branch nothing is emitted at all.
    when {
        count != null -> {
            // Any value above 99 collapses to "99+" (150 gives "99+", 7 gives "7"); zero and
            // negative counts are still shown as their digits.
            val text = if (count > 99) "99+" else count.toString()
            // The 16dp minimum keeps a one-digit count at least a 16dp pill, and the 999dp corner
            // radius fully rounds the ends however wide longer text makes it.
            Box(
                modifier =
                    modifier
                        .defaultMinSize(minWidth = 16.dp, minHeight = 16.dp)
                        .clip(RoundedCornerShape(999.dp))
                        .background(SbColors.Semantic.danger)
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = text,
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Neutral.surface,
                )
            }
        }
        showDot -> {
            // Reached only when count is null.
            Box(
                modifier =
                    modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(SbColors.Semantic.danger),
            )
        }
    }
}
