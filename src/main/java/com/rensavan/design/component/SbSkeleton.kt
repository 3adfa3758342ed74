/*
 * Draws a rectangular or circular placeholder filled with the functional skeleton colour. The
 * chosen shape sets the corner style and decides whether the height follows the width. The
 * modifiers are then applied after any caller modifier, in the order size, clip, background.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated

@Composable
fun SbSkeleton(
    shape: SkeletonShape,
    modifier: Modifier = Modifier,
    width: Dp = 100.dp,
    height: Dp = 16.dp,
) {
    val (cornerShape, boxWidth, boxHeight) =
        when (shape) {
            SkeletonShape.Card -> Triple(RoundedCornerShape(SbRadiusGenerated.md), width, height)
            SkeletonShape.Line -> Triple(RoundedCornerShape(4.dp), width, height)
            // Avatar ignores height and uses width for both sides, so with the defaults it becomes
            // a 100 dp circle rather than 100 by 16.
            SkeletonShape.Avatar -> Triple(CircleShape, width, width)
        }
    Box(
        modifier =
            modifier
                .size(boxWidth, boxHeight)
                .clip(cornerShape)
                .background(SbColors.Functional.skeleton),
    )
}
