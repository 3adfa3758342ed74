/*
 * Renders a 160 dp circle filled with a radial gradient, an optional white progress arc and two
 * lines of centred text. The caller owns both inputs: active switches the main label and progress
 * drives the arc. Nothing here detects presses or counts time, so the caller must update progress
 * itself.
 */
package com.rensavan.design.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * SOS 按钮可视组件：长按进度环（0→1）+ 中心文案。
 */
@Composable
fun SbSosButton(
    active: Boolean,
    progress: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier =
            modifier
                .size(160.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(SbColors.Brand.primarySoft, SbColors.Semantic.danger),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // The ring is drawn only when progress is strictly between 0 and 1, so it is hidden before
        // a press starts and again once progress reaches 1. For example, 0.25 draws a quarter
        // ring.
        if (progress > 0f && progress < 1f) {
            Canvas(Modifier.fillMaxSize().padding(8.dp)) {
                // A start angle of -90 degrees puts the arc's origin at twelve o'clock, and it
                // sweeps clockwise. A progress of 0.5 gives a 180 degree sweep ending at six
                // o'clock. The 8 dp canvas padding keeps the 5 dp stroke inside the clipped
                // circle.
                drawArc(
                    color = Color.White,
                    startAngle = -90f,
                    sweepAngle = 360f * progress.coerceIn(0f, 1f),
                    useCenter = false,
                    style = Stroke(width = 5.dp.toPx(), cap = StrokeCap.Round),
                )
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = if (active) "求助中…" else "SOS",
                color = SbColors.Neutral.surface,
                style = SbTypeGenerated.displayLg,
            )
            Spacer(Modifier.height(2.dp))
            // This hint text is fixed and does not change with active or progress.
            Text(
                text = "长按 3 秒呼救",
                color = SbColors.Neutral.surface.copy(alpha = 0.92f),
                style = SbTypeGenerated.labelMd,
            )
        }
    }
}
