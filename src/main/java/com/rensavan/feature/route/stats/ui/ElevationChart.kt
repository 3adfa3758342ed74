/*
 * Draws an elevation card: a header with gain, highest and lowest values, then a 96dp canvas where
 * the profile samples become a stroked line over a gradient-filled area. Each sample maps from
 * distance and altitude to pixels, with y flipped so higher altitudes sit nearer the top. The
 * header shows even when the profile is too short to draw.
 */
package com.rensavan.feature.route.stats.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.route.track.stats.WorkoutElevation

/**
 * 海拔剖面：按距离画高度曲线（下方渐变填充），上方一行标累计爬升 / 最高 / 最低。横轴跨
 * [distanceMeters]（为 0 时取剖面末点距离），纵轴跨最低到最高海拔。
 */
@Composable
fun ElevationChart(
    elevation: WorkoutElevation,
    distanceMeters: Int,
    modifier: Modifier = Modifier,
) {
    val profile = elevation.profile
    Column(
        modifier
            .fillMaxWidth()
            .warmCard(18.dp)
            .padding(14.dp),
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            ElevText("累计爬升 ${elevation.gainM} m")
            ElevText("最高 ${elevation.maxM} m")
            ElevText("最低 ${elevation.minM} m")
        }
        Canvas(Modifier.fillMaxWidth().padding(top = 8.dp).height(96.dp)) {
            // A single sample has no length to draw.
            if (profile.size < 2) return@Canvas
            // When distanceMeters is 0 or less, the last sample's distance is used instead,
            // floored at 1 so x never divides by zero; e.g. 0 with a last sample at 2400 m gives a
            // span of 2400.
            val span = (if (distanceMeters > 0) distanceMeters.toDouble() else profile.last().distanceM).coerceAtLeast(1.0)
            val low = elevation.minM.toDouble()
            // Floored at 1 m, so a flat profile with maxM equal to minM does not divide by zero
            // and is drawn along the bottom edge.
            val range = (elevation.maxM - elevation.minM).coerceAtLeast(1).toDouble()
            // Both mappers clamp to the canvas, so samples beyond the span or outside minM..maxM
            // are pinned to an edge instead of drawn outside it.
            fun x(d: Double) = (d / span * size.width).toFloat().coerceIn(0f, size.width)
            fun y(a: Double) = (size.height - (a - low) / range * size.height).toFloat().coerceIn(0f, size.height)
            val line = Path()
            profile.forEachIndexed { i, p ->
                if (i == 0) line.moveTo(x(p.distanceM), y(p.altM)) else line.lineTo(x(p.distanceM), y(p.altM))
            }
            // Copies the line and closes it down to the bottom edge under the last and first
            // samples, giving the area the gradient paints.
            val fill = Path().apply {
                addPath(line)
                lineTo(x(profile.last().distanceM), size.height)
                lineTo(x(profile.first().distanceM), size.height)
                close()
            }
            // The fill is drawn before the stroke, so the line stays on top.
            drawPath(fill, Brush.verticalGradient(listOf(WarmColors.primary.copy(alpha = 0.3f), Color.Transparent)))
            drawPath(line, WarmColors.primary, style = Stroke(2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

@Composable
private fun ElevText(s: String) =
    Text(s, color = SbColors.Neutral.ink2, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1)
