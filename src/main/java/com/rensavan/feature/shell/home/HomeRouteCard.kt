/*
 * Renders a fixed-width route card: a 140dp thumbnail area with two overlaid pill labels, above a
 * one-line title and a one-line meta text. The thumbnail picks its content in priority order: the
 * photo when a URL is given, else RoutePreview projecting GPS points onto a Canvas, else
 * RoutePlaceholder drawing a fixed curve. Both canvas drawers use the same tint background, stroke
 * width, round caps, marker radius and start/end colours, so the two fallbacks look alike.
 * routeCardMeta builds the meta string by joining a sport label and an estimated duration with a
 * middle dot.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard

/** Ujednolicone meta dla karty trasy: sport · szacowany czas. */
internal fun routeCardMeta(sportType: String, distanceM: Int): String =
    "${routePlanSportLabel(sportType)} · ${estimateDuration(sportType, distanceM)}"

/**
 * Karta trasy — pionowa: miniatura (zdjęcie jeśli dostępne,
 * inaczej podgląd z routePoints lub placeholder), jasna plakietka
 * trudności top-LEFT, przyciemniona plakietka dystansu bottom-RIGHT,
 * pod spodem nazwa (Black) + ujednolicone meta (sport · szacowany czas).
 */
@Composable
fun HomeRouteCard(
    title: String,
    distanceLabel: String,
    difficulty: String,
    meta: String,
    imageUrl: String?,
    routePoints: List<List<Double>>?,
    onClick: (() -> Unit)?,
) {
    // The clickable modifier is added only when onClick is non-null, so a null callback leaves the
    // card non-interactive.
    Column(
        modifier = Modifier
            .width(228.dp)
            .warmCard(20.dp)
            .then(onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier),
    ) {
        Box(Modifier.fillMaxWidth().height(140.dp)) {
            when {
                // A non-null imageUrl wins even when routePoints are also present.
                imageUrl != null -> AsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // At least two points are required for a line between distinct start and end
                // markers. Each inner list must hold at least two values, read as [lat, lon].
                routePoints != null && routePoints.size >= 2 -> RoutePreview(routePoints)
                else -> RoutePlaceholder()
            }

            // Plakietka trudności — jasna, top-left.
            Text(
                difficulty,
                Modifier.align(Alignment.TopStart).padding(10.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(Color.White.copy(alpha = 0.94f))
                    .padding(horizontal = 9.dp, vertical = 2.dp),
                color = WarmColors.primary,
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Bold,
            )

            // Dystans — przyciemniona plakietka, bottom-right.
            Text(
                distanceLabel,
                Modifier.align(Alignment.BottomEnd).padding(10.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(SbColors.Neutral.ink.copy(alpha = 0.45f))
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Black,
            )
        }

        // Title and meta are each limited to one line with an ellipsis, so long text cannot change
        // the card height.
        Column(Modifier.padding(start = 13.dp, end = 13.dp, top = 11.dp, bottom = 13.dp)) {
            Text(
                title,
                color = SbColors.Neutral.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Black,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                meta,
                color = SbColors.Neutral.ink3,
                fontSize = 11.5.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Trasa z GPS — linia + dwa markery start/meta na tle tintu. */
@Composable
private fun RoutePreview(points: List<List<Double>>) {
    Canvas(Modifier.fillMaxSize().background(WarmColors.tint)) {
        // The bounding box of all points sets the projection range.
        val minLat = points.minOf { it[0] }
        val maxLat = points.maxOf { it[0] }
        val minLon = points.minOf { it[1] }
        val maxLon = points.maxOf { it[1] }
        // The span is floored at 1e-9 to avoid division by zero when every point shares a latitude
        // or longitude. The scale is then set by the other axis.
        val latSpan = (maxLat - minLat).takeIf { it > 1e-9 } ?: 1e-9
        val lonSpan = (maxLon - minLon).takeIf { it > 1e-9 } ?: 1e-9
        val pad = 14f
        val areaW = size.width - 2 * pad
        val areaH = size.height - 2 * pad
        // izotropowe rzutowanie: jeden scale dla obu osi, trasa wyśrodkowana
        val scale = minOf(areaW / lonSpan, areaH / latSpan)
        // For example, a 300x200 px canvas gives areaW 272 and areaH 172. With lonSpan 0.02 and
        // latSpan 0.01, the scale is min(13600, 17200) = 13600. Then offX = 14 + (272 − 272) / 2 =
        // 14 and offY = 14 + (172 − 136) / 2 = 32, which centres the route vertically.
        val offX = pad + (areaW - (lonSpan * scale)) / 2.0
        val offY = pad + (areaH - (latSpan * scale)) / 2.0

        // Y uses maxLat − lat because canvas Y grows downward, so the northernmost point lands at
        // the top.
        fun map(p: List<Double>) = Offset(
            (offX + (p[1] - minLon) * scale).toFloat(),
            (offY + (maxLat - p[0]) * scale).toFloat(), // odwrócone Y (lat w górę)
        )

        // The path starts at the first point and joins every later point in list order.
        val path = Path().apply {
            moveTo(map(points.first()).x, map(points.first()).y)
            points.drop(1).forEach { lineTo(map(it).x, map(it).y) }
        }
        drawPath(
            path = path,
            color = WarmColors.primary,
            style = Stroke(width = 6f, cap = StrokeCap.Round),
        )
        // Markers are drawn after the path so they sit on top of the line: the first point is the
        // start and the last point is the end.
        drawCircle(SbColors.Brand.secondary, radius = 9f, center = map(points.first()))
        drawCircle(WarmColors.primary, radius = 9f, center = map(points.last()))
    }
}

/** Placeholder, gdy brak zdjęcia i routePoints. */
@Composable
private fun RoutePlaceholder() {
    // All coordinates are fractions of the canvas size, so the curve scales with the thumbnail.
    Canvas(Modifier.fillMaxSize().background(WarmColors.tint)) {
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(w * 0.12f, h * 0.75f)
            cubicTo(w * 0.30f, h * 0.75f, w * 0.30f, h * 0.35f, w * 0.50f, h * 0.38f)
            cubicTo(w * 0.72f, h * 0.42f, w * 0.80f, h * 0.62f, w * 0.90f, h * 0.25f)
        }
        drawPath(
            path = path,
            color = WarmColors.primary,
            style = Stroke(width = 6f, cap = StrokeCap.Round),
        )
        // The markers sit at the exact start and end coordinates of the path above, matching the
        // marker colours used in RoutePreview.
        drawCircle(SbColors.Brand.secondary, radius = 9f, center = Offset(w * 0.12f, h * 0.75f))
        drawCircle(WarmColors.primary, radius = 9f, center = Offset(w * 0.90f, h * 0.25f))
    }
}
