package com.rensavan.feature.square.board.map

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.painter.Painter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

// Canvas painting for the plaza map. Everything is drawn inside a 375-wide
// design space that is rotated −11° about (188,390); helpers take their
// coordinates in that unrotated design space and rotate themselves where needed.

private val PALETTE = PlazaPalette
private val WHITE = Color.White

// Animation easings.
private val EASE_SHUTTLE = CubicBezierEasing(0.45f, 0f, 0.55f, 1f)   // shuttlecock
private val EASE_PINGPONG = CubicBezierEasing(0.30f, 0f, 0.70f, 1f)  // ping-pong ball

private val DASH_ROUTE = PathEffect.dashPathEffect(floatArrayOf(5f, 6f), 0f)
private val DASH_FINE = PathEffect.dashPathEffect(floatArrayOf(2.5f, 4f), 0f)
private val DASH_RUNWAY = PathEffect.dashPathEffect(floatArrayOf(2f, 2f), 0f)

// Facility centres in local (slice) space — shared by the static and dynamic
// passes so courts, players and ball paths stay aligned.
private val BADMINTON_C = plazaLocal(188f, 264f - 68f)   // 羽毛球馆
private val BASKETBALL_C = Offset(66f, 633f - 81f)       // 篮球公园
private val PINGPONG_C = Offset(312f, 662f - 114f)       // 乒羽中心
private val YOGA_C = Offset(188f, 712f - 48f)            // 社区草坪 yoga patch
private val LAWN_C = plazaLocal(30f, 270f - 44f)         // NW green lawn

// Static pins (position + colour + pulse delay + icon). `at` is local space.
private val PINS = listOf(
    PinSpec(Offset(BADMINTON_C.x - 58f + 8f, BADMINTON_C.y - 23f - 2f), PALETTE.green, 0.6f, { it.shuttle }),
    PinSpec(Offset(BASKETBALL_C.x + 52f - 10f, BASKETBALL_C.y - 30f - 2f), PALETTE.coral, 1.6f, { it.basketball }),
    PinSpec(Offset(212f, 507f), PALETTE.teal, 2.2f, { it.people }),
    PinSpec(Offset(228f, 255f), PALETTE.orange, 1.1f, { it.soccer }),
)

// Football players, as offsets from the pitch centre (converted below for the ball).
private val FOOT_CORAL = listOf(Offset(-52f, -22f), Offset(-30f, 20f), Offset(-8f, -6f), Offset(24f, 24f))
private val FOOT_GREEN = listOf(Offset(30f, -20f), Offset(8f, 14f), Offset(50f, 8f), Offset(-24f, -30f))
/**
 * The path starts at the pitch centre and passes through the coral players' rest positions, not
 * their swayed ones. It ends at (88,3) from centre, which is (276,389) after the +188/+386 shift.
 * That point lies inside the east goal rect (274..279, 378..394), so the ball finishes in the net.
 */
private val FOOT_BALL_PATH = (listOf(Offset.Zero) + FOOT_CORAL + Offset(52f + 36f, -22f + 25f))
    .map { Offset(it.x + 188f, it.y + 384f + 2f) }

// Basketball players (local coords), and the ball's poly path.
private val BASKET_PLAYERS = listOf(
    Offset(-30f, -13f) to PALETTE.coral,
    Offset(-10f, 14f) to PALETTE.green,
    Offset(10f, -11f) to PALETTE.coral,
    Offset(28f, 12f) to PALETTE.green,
)
/**
 * The path starts and ends on (−30,−13), so each loop restarts without a jump. (46,0) is the hoop
 * centre drawn in drawBasketballStatic.
 */
private val BASKET_BALL_PATH = listOf(
    Offset(-30f, -13f), Offset(-10f, 14f), Offset(10f, -11f), Offset(28f, 12f),
    Offset(46f, 0f), Offset(10f, -11f), Offset(-30f, -13f),
)

// Meet-up walker paths; both end on the row y = MEET_UP.
private const val MEET_UP = 548f + 41f
/**
 * Both walkers cross on the row y = 610, which is the southern avenue. They then turn north to
 * (178,589) and (198,589), 10 either side of x = 188, where drawMeet centres its flash.
 */
private val MEET_A = listOf(Offset(-40f, MEET_UP + 21f), Offset(178f, MEET_UP + 21f), Offset(178f, 589f))
private val MEET_B = listOf(Offset(420f, MEET_UP + 21f), Offset(198f, MEET_UP + 21f), Offset(198f, 589f))

// --- Basic Compose helpers --------------------------------------------------

// Runs [block] in the scaled, rotated design space, then restores.
private inline fun DrawScope.inPlazaSpace(block: DrawScope.() -> Unit) {
    val k = plazaSliceScale(size.width, size.height)
    // The slice is centred horizontally only. For example, width 400 with k = 1 gives 12.5 on each
    // side, and the top is never offset.
    val offsetX = (size.width - 375f * k) / 2f
    withTransform({
        translate(left = offsetX, top = 0f)
        scale(scaleX = k, scaleY = k, pivot = Offset.Zero)
        rotate(-11f, Offset(188f, 390f))
    }, block)
}

private fun DrawScope.roundRect(x: Float, y: Float, w: Float, h: Float, r: Float, color: Color) {
    drawRoundRect(color, topLeft = Offset(x, y), size = Size(w, h), cornerRadius = CornerRadius(r))
}

private fun DrawScope.roundRectStroke(x: Float, y: Float, w: Float, h: Float, r: Float, color: Color, width: Float) {
    drawRoundRect(color, topLeft = Offset(x, y), size = Size(w, h), cornerRadius = CornerRadius(r), style = Stroke(width))
}

// A stadium (racetrack) shape of corner radius [r] around the football field.
private fun DrawScope.stadium(r: Float, color: Color, stroke: Float? = null) {
    // The straight section is always 150 long, from x 113 to 263, and height is 2r. Every call is
    // therefore concentric about (188,386). For example, r = 50 spans 63..313 by 336..436.
    val topLeft = Offset(113f - r, 386f - r)
    val sz = Size(r * 2 + 150f, r * 2)
    if (stroke == null) {
        drawRoundRect(color, topLeft, sz, CornerRadius(r))
    } else {
        drawRoundRect(color, topLeft, sz, CornerRadius(r), style = Stroke(stroke))
    }
}

// Tree = two overlapping leaf clusters.
private fun DrawScope.tree(x: Float, y: Float, r: Float) {
    drawCircle(PALETTE.tree, r, Offset(x, y))
    drawCircle(PALETTE.tree2, r * 0.5f, Offset(x - r * 0.25f, y - r * 0.25f))
}

// A small player dot with white ring.
private fun DrawScope.dot(c: Offset, fill: Color, r: Float = 4.2f, ring: Float = 1.3f) {
    drawCircle(fill, r, c)
    // The ring is stroked after the fill at the same radius, so it covers the fill's edge.
    drawCircle(WHITE, r, c, style = Stroke(ring))
}

// Circular arc of radius r from `from` to `to`, like an SVG arc command;
// `clockwise` picks the sweep direction and the side of the centre.
private fun DrawScope.svgArc(from: Offset, to: Offset, r: Float, clockwise: Boolean, color: Color, width: Float) {
    val mid = (from + to) / 2f
    val dx = to.x - from.x
    val dy = to.y - from.y
    // from and to must differ. With d = 0 the normal below divides by zero.
    val d = sqrt(dx * dx + dy * dy)
    val h = arcCenterOffset(d, r)
    // Unit normal to the chord; the centre lies h along it.
    val nx = -dy / d
    val ny = dx / d
    val s = if (clockwise) 1f else -1f
    val cx = mid.x + nx * h * s
    val cy = mid.y + ny * h * s

    val a1 = atan2(from.y - cy, from.x - cx).let { it * 180f / PI.toFloat() }
    val a2 = atan2(to.y - cy, to.x - cx).let { it * 180f / PI.toFloat() }
    // atan2 gives −180..180, so the raw sweep lies in −360..360 and is forced to the requested
    // sign. For example, a1 = 170 and a2 = −170 give −340, which becomes +20 when clockwise.
    var sweep = a2 - a1
    if (clockwise && sweep < 0f) sweep += 360f
    if (!clockwise && sweep > 0f) sweep -= 360f

    // The box is the full circle around the centre, so only the swept part is stroked.
    drawArc(
        color = color,
        startAngle = a1,
        sweepAngle = sweep,
        useCenter = false,
        topLeft = Offset(cx - r, cy - r),
        size = Size(r * 2, r * 2),
        style = Stroke(width),
    )
}

// Draws the icon tinted with `tint` (translated so it is centred at `center`).
private fun DrawScope.icon(p: Painter, center: Offset, size: Float, tint: Color, alpha: Float = 1f) {
    val tx = center.x - size / 2f
    val ty = center.y - size / 2f
    // The shift is undone in finally, so a throwing draw cannot leave later drawing offset.
    drawContext.transform.translate(tx, ty)
    try {
        with(p) {
            draw(Size(size, size), alpha = alpha, colorFilter = ColorFilter.tint(tint))
        }
    } finally {
        drawContext.transform.translate(-tx, -ty)
    }
}

// A white-ringed coloured badge with a glyph inside.
private fun DrawScope.badge(c: Offset, p: Painter, fill: Color, r: Float = 9.5f, alpha: Float = 1f) {
    // A near-zero alpha skips the transform and all three draws.
    if (alpha <= 0.01f) return
    // Counter-rotate (+11°) so the badge stays upright on the rotated map.
    withTransform({ rotate(11f, pivot = c) }) {
        drawCircle(fill, r, c, alpha = alpha)
        drawCircle(WHITE, r, c, alpha = alpha, style = Stroke(2.2f))
        icon(p, c, r * 1.24f, WHITE, alpha)
    }
}

// --- Static pass ------------------------------------------------------------

/** Draws the entire static map into the rotated design slice. */
internal fun DrawScope.drawPlazaStatic(icons: PlazaIcons) {
    // This must stay identical to the transform in drawPlazaDynamic. The two passes overlay each
    // other, so any difference misaligns courts with their animated players.
    val k = plazaSliceScale(size.width, size.height)
    val offsetX = (size.width - 375f * k) / 2f
    withTransform({
        translate(left = offsetX, top = 0f)
        scale(scaleX = k, scaleY = k, pivot = Offset.Zero)
        rotate(-11f, Offset(188f, 390f))
    }) {
        // bg fill: oversized so rotation never exposes an edge.
        drawRect(PALETTE.bg, topLeft = Offset(-260f, -260f), size = Size(900f, 1260f))

        // The order sets the layers: streets lie under everything, and each court's bg-coloured
        // runoff clears the streets and buildings beneath it.
        drawStreets()
        drawLawnPatch()
        drawStadiumStatic()
        drawPlazaSquareStatic()
        drawBadmintonStatic()
        drawBasketballStatic()
        drawPingpongStatic()
        drawYoga()

        // Pins go last so they sit above every court.
        for (pin in PINS) {
            drawPin(pin.at, pin.icon(icons), pin.color)
        }
    }
}

private fun DrawScope.drawStreets() {
    // The fixed seed gives the same layout on every draw. The draws happen in order (vx, then hy,
    // then per block), so adding or reordering a nextFloat call reshuffles the whole city.
    val rnd = Random(0x18)
    // Vertical streets.
    val vx = List(8) { i -> -150f + i * 104f + ((rnd.nextFloat() * 20f) - 10f) }
    // Horizontal streets.
    val hy = List(14) { i -> -160f + i * 92f + ((rnd.nextFloat() * 16f) - 8f) }

    // Block fills between streets.
    for (i in 0 until vx.size - 1) {
        for (j in 0 until hy.size - 1) {
            // Buildings stop 8 short of each street line on every side.
            val roadGap = 8f
            val x0 = vx[i] + roadGap
            val x1 = vx[i + 1] - roadGap
            val y0 = hy[j] + roadGap
            val y1 = hy[j + 1] - roadGap
            // ~35% of blocks stay empty.
            if (rnd.nextFloat() < 0.35f) continue
            // Blocks that pass the skip test get one full building or two, with even odds.
            if (rnd.nextFloat() < 0.5f) {
                roundRect(x0, y0, x1 - x0, y1 - y0, 5f, PALETTE.building)
            } else {
                // The split is the block midpoint ±8. The two halves are separated by 8 (4 each
                // side).
                val split = (x0 + x1) / 2f + (-8f + rnd.nextFloat() * 16f)
                roundRect(x0, y0, split - x0 - 4f, y1 - y0, 5f, PALETTE.building)
                // The east building covers only the top 55% of the block.
                roundRect(split + 4f, y0, x1 - split - 4f, (y1 - y0) * 0.55f, 5f, PALETTE.building)
            }
        }
    }
    // Minor streets.
    for (x in vx) {
        drawLine(PALETTE.streetMinor, Offset(x, -260f), Offset(x, 1000f), strokeWidth = 2.4f)
    }
    for (y in hy) {
        // Skip rows that lie on the horizontal avenues.
        if (kotlin.math.abs(y - 145f) < 30f || kotlin.math.abs(y - 610f) < 30f) continue
        drawLine(PALETTE.streetMinor, Offset(-220f, y), Offset(600f, y), strokeWidth = 2.4f)
    }

    // Horizontal avenues (y=145, y=610). Casing first, then fill and route dashes.
    for (ax in listOf(145f, 610f)) {
        // Each avenue is drawn as casing (12), then fill (8.5), then a 1.3 dashed route. Drawing
        // them after the minor streets puts them on top.
        drawLine(PALETTE.roadEdge, Offset(-260f, ax), Offset(640f, ax), strokeWidth = 12f)
        drawLine(PALETTE.roadFill, Offset(-260f, ax), Offset(640f, ax), strokeWidth = 8.5f)
        drawLine(PALETTE.route, Offset(-260f, ax), Offset(640f, ax), strokeWidth = 1.3f, pathEffect = DASH_ROUTE)
    }
    // Vertical avenues (x=6, x=370).
    for (ax in listOf(6f, 370f)) {
        drawLine(PALETTE.roadEdge, Offset(ax, -260f), Offset(ax, 1000f), strokeWidth = 10f)
        drawLine(PALETTE.roadFill, Offset(ax, -260f), Offset(ax, 1000f), strokeWidth = 7f)
    }
}

private fun DrawScope.drawLawnPatch() {
    translate(LAWN_C.x, LAWN_C.y) {
        // The lawn sits at 68×60 around LAWN_C.
        roundRect(-34f, -30f, 68f, 60f, 14f, PALETTE.lawn)
        roundRectStroke(-34f, -30f, 68f, 60f, 14f, PALETTE.lawn2, 1.2f)
        tree(-14f, -10f, 9f)
        tree(12f, 8f, 11f)
        tree(14f, -16f, 6f)
    }
}

private fun DrawScope.drawStadiumStatic() {
    // Venue dressing: lawn surround, ring of trees, four corner floodlights.
    roundRect(6f, 215f + 36f, 364f, 242f, 30f, PALETTE.lawn)
    // The six trees frame the lawn surround drawn just above.
    for ((tx, ty) in listOf(25f to 246f + 36f, 351f to 246f + 36f, 21f to 442f + 36f,
        355f to 442f + 36f, 9f to 310f + 36f, 367f to 384f + 36f)) {
        tree(tx, ty, 8f)
    }
    // Grandstand on the north, behind the athletics track.
    roundRect(107f, 221f + 36f, 162f, 30f, 5f, PALETTE.stand)
    roundRectStroke(107f, 221f + 36f, 162f, 30f, 5f, PALETTE.stand2, 1.0f)
    // Seat rows + coloured spectators + roof slab.
    drawLine(WHITE, Offset(111f, 231f + 36f), Offset(265f, 231f + 36f), strokeWidth = 1.2f)
    drawLine(WHITE, Offset(111f, 241f + 36f), Offset(265f, 241f + 36f), strokeWidth = 1.2f)
    run {
        // The separate fixed seed keeps the crowd stable and independent of the street generator.
        // The grid is 3 rows × 26 seats, and about 45% stay empty.
        val rnd = Random(7)
        for (row in 0 until 3) for (i in 0 until 26) {
            if (rnd.nextFloat() < 0.45f) continue
            val color = PALETTE.seats[rnd.nextInt(PALETTE.seats.size)]
            // Seats run from x 116 to 256 (116 + 25 × 5.6). The rows sit at y 262, 272 and 282,
            // either side of the two white rows.
            drawCircle(color, 1.7f, Offset(116f + i * 5.6f, 226f + 36f + row * 10f))
        }
    }
    roundRect(173f, 237f + 36f, 30f, 12f, 3f, WHITE)
    roundRectStroke(173f, 237f + 36f, 30f, 12f, 3f, PALETTE.stand2, 1.0f)

    // Corner floodlights: shadow plus a ringed lamp head.
    for ((ex, ey) in listOf(
        39f to 270f + 36f, 337f to 270f + 36f, 39f to 430f + 36f, 337f to 430f + 36f
    )) {
        // Each shadow is offset (2,2) down-right from the lamp head.
        drawOval(PALETTE.shadowLight, topLeft = Offset(ex + 2f - 5f, ey + 2f - 2f), size = Size(10f, 4f))
        drawCircle(WHITE, 3.2f, Offset(ex, ey))
        drawCircle(PALETTE.pole, 3.2f, Offset(ex, ey), style = Stroke(1.2f))
    }

    val cxF = 188f
    // This must match the 386 baked into stadium() and FOOT_BALL_PATH.
    val cyF = 383f + 3f

    // Apron, track surface and lane lines.
    stadium(95f, PALETTE.apron)
    stadium(95f, PALETTE.apronLine, 1.2f)
    stadium(86f, PALETTE.track)
    // There are five lines at r 56, 62, 68, 74 and 80. Runners use lane midpoints between them.
    for (i in 1 until 6) stadium(50f + i * 6f, WHITE.copy(alpha = 0.85f), 0.8f)
    stadium(86f, WHITE, 1.4f)

    // Finish line with checker bands, plus short diagonal lane marks.
    drawLine(WHITE, Offset(255f, cyF + 50f), Offset(255f, cyF + 86f), strokeWidth = 2.2f)
    for (i in 0 until 12) {
        // Odd bands sit at x 255 and even bands at 252.6. The 2.4 width makes the bands alternate
        // either side of the finish line at 255, stacking 12 × 3 = 36 from cyF+50 to cyF+86.
        val bx = 255f + (if (i % 2 == 1) 1.2f else -1.2f) - 1.2f
        drawRect(PALETTE.checker, topLeft = Offset(bx, cyF + 50f + i * 3f), size = Size(2.4f, 3f), alpha = 0.55f)
    }
    for (k in 0 until 6) {
        // The six marks step 4 right and 6 up each.
        val mx = cxF - 65f + k * 4f
        val my = cyF - 50f - (k + 1) * 6f
        drawLine(WHITE, Offset(mx, my), Offset(mx, my + 6f), strokeWidth = 1.2f)
    }

    // Inner field: grass, mowing stripes, then white chalk markings.
    stadium(50f, PALETTE.grass)
    stadium(50f, WHITE, 1.6f)
    // Subtle mowing stripes: alternating bands every other bucket.
    for (s in 0 until 10 step 2) {
        drawRect(PALETTE.grass2,
            topLeft = Offset(cxF - 86f + s * 172f / 10f, cyF - 45f),
            size = Size(172f / 10f, 90f))
    }
    val chalk = Stroke(1.3f)
    // The pitch is 172×90 centred on (cxF, cyF), so its goal lines are at cxF ± 86.
    drawRect(WHITE, topLeft = Offset(cxF - 86f, cyF - 45f), size = Size(172f, 90f), style = chalk) // outline
    drawLine(WHITE, Offset(188f, cyF - 45f), Offset(188f, cyF + 45f), strokeWidth = 1.3f) // halfway line
    drawCircle(WHITE, 12f, Offset(cxF, cyF), style = chalk)
    drawRect(WHITE, topLeft = Offset(cxF - 86f, cyF - 25f), size = Size(25f, 50f), style = chalk) // penalty boxes
    drawRect(WHITE, topLeft = Offset(cxF + 61f, cyF - 25f), size = Size(25f, 50f), style = chalk)
    drawRect(WHITE, topLeft = Offset(cxF - 86f, cyF - 12f), size = Size(9f, 24f), style = chalk) // goal-box
    drawRect(WHITE, topLeft = Offset(cxF + 77f, cyF - 12f), size = Size(9f, 24f), style = chalk)
    // Penalty arcs.
    svgArc(Offset(cxF - 61f, cyF - 6.5f), Offset(cxF - 61f, cyF + 6.5f), 9f, true, WHITE, 1.3f)
    // The two arcs share chord 13 and radius 9 on the penalty-box edges at ±61. The opposite
    // clockwise flag makes them mirror images.
    svgArc(Offset(cxF + 61f, cyF - 6.5f), Offset(cxF + 61f, cyF + 6.5f), 9f, false, WHITE, 1.3f)
    drawCircle(WHITE, 1.4f, Offset(cxF, cyF)) // centre spot
    drawCircle(WHITE, 1.2f, Offset(cxF - 69f, cyF)) // penalty spot
    drawCircle(WHITE, 1.2f, Offset(cxF + 69f, cyF))
    // Goals.
    for (fx in listOf(cxF - 91f, cxF + 86f)) {
        // The goals sit outside the goal lines: west from cxF−91 to −86, east from +86 to +91.
        drawRect(WHITE.copy(alpha = 0.55f), topLeft = Offset(fx, cyF - 8f), size = Size(5f, 16f))
        drawRect(WHITE, topLeft = Offset(fx, cyF - 8f), size = Size(5f, 16f), style = chalk)
    }

    // Long jump — sand pit and dashed runway.
    roundRect(80f, 381f, 18f, 10f, 3f, PALETTE.sand)
    roundRectStroke(80f, 381f, 18f, 10f, 3f, WHITE, 1.0f)
    // The runway joins the pit's east edge (98) to x 111.
    drawLine(WHITE, Offset(98f, cyF), Offset(111f, cyF), strokeWidth = 1.0f, pathEffect = DASH_RUNWAY)
    // Pole vault landing mat.
    roundRect(281f, 378f, 12f, 16f, 2f, PALETTE.mat)
    roundRectStroke(281f, 378f, 12f, 16f, 2f, WHITE, 1.0f)
    // South entrance plaza.
    drawRect(PALETTE.pave, topLeft = Offset(177f, 480f), size = Size(22f, 26f))
}

private fun DrawScope.drawPlazaSquareStatic() {
    val courtX = 188f
    val courtY = 582f - 39f

    // Centrepiece: ring of trees, concentric paving and fountain.
    drawCircle(PALETTE.lawn, 52f, Offset(courtX, courtY))
    // Trees stand at 18° + 36°·a. Any angle with |sin| within 0.25 of 1 is skipped, which drops
    // 54, 90, 126, 234, 270 and 306 (sin ±0.81 or ±1). Only four trees remain, at 18, 162, 198 and
    // 342, beside the east and west gateways.
    for (a in 0 until 10) {
        val t = (a * 36f + 18f) * PI.toFloat() / 180f
        val sx = cos(t); val sy = sin(t)
        // Keep the north and south gateways clear.
        if (abs(sy + 1f) < 0.25f || abs(sy - 1f) < 0.25f) continue
        tree(courtX + sx * 47f, courtY + sy * 47f, 6f)
    }
    // The paving covers the lawn out to r 40, leaving a green ring from 40 to 52 that holds the
    // trees at r 47.
    drawCircle(PALETTE.pave, 40f, Offset(courtX, courtY))
    drawCircle(PALETTE.paveLine, 40f, Offset(courtX, courtY), style = Stroke(1.3f))
    // Dashed inner rings.
    for (r in listOf(30f, 21f)) {
        drawCircle(PALETTE.paveLine, r, Offset(courtX, courtY), style = Stroke(1f, pathEffect = DASH_FINE))
    }
    // Radial spokes, then four diagonal benches.
    for (a in 0 until 12) {
        // Spokes run from r 15 to 40, starting just outside the fountain rim at 13.
        val t = a * 30f * PI.toFloat() / 180f
        drawLine(PALETTE.paveLine, Offset(courtX + cos(t) * 15f, courtY + sin(t) * 15f),
            Offset(courtX + cos(t) * 40f, courtY + sin(t) * 40f), strokeWidth = 0.8f, alpha = 0.7f)
    }
    for (b in 0 until 4) {
        val ang = (b * 90f + 45f)
        val t = ang * PI.toFloat() / 180f
        val bx = courtX + cos(t) * 33f; val by = courtY + sin(t) * 33f
        // Rotating by ang+90 lays each 12×4 bench tangent to the r 33 ring.
        withTransform({ rotate(ang + 90f, pivot = Offset(bx, by)) }) {
            roundRect(bx - 6f, by - 2f, 12f, 4f, 2f, PALETTE.bench)
        }
    }
    // Fountain: water bowl with a white rim.
    drawCircle(PALETTE.water, 13f, Offset(courtX, courtY))
    drawCircle(WHITE, 13f, Offset(courtX, courtY), style = Stroke(2.2f))
}

private fun DrawScope.drawBadmintonStatic() {
    // The bg-coloured runoff is the court plus 9 on each side (134×64 around 116×46).
    val x = BADMINTON_C.x; val y = BADMINTON_C.y
    // Surrounding runoff.
    roundRect(x - 58f - 9f, y - 23f - 9f, 134f, 64f, 10f, PALETTE.bg)
    translate(x, y) {
        roundRect(-58f, -23f, 116f, 46f, 3f, PALETTE.courtGreen)
        roundRectStroke(-58f, -23f, 116f, 46f, 3f, WHITE, 1.8f)
        // Side lines, short service lines, centre lines, net.
        val lines = listOf(
            Offset(-58f, -17f) to Offset(58f, -17f),
            Offset(-58f, 17f) to Offset(58f, 17f),
            Offset(-20f, -23f) to Offset(-20f, 23f),
            Offset(20f, -23f) to Offset(20f, 23f),
            Offset(-58f, 0f) to Offset(-20f, 0f),
            Offset(20f, 0f) to Offset(58f, 0f),
        )
        for ((a, b) in lines) drawLine(WHITE, a, b, strokeWidth = 1.2f)
        drawLine(PALETTE.net, Offset(0f, -26f), Offset(0f, 26f), strokeWidth = 2.4f, cap = StrokeCap.Round)
    }
}

private fun DrawScope.drawBasketballStatic() {
    val x = BASKETBALL_C.x; val y = BASKETBALL_C.y
    // The runoff is 122×78, which is the 104×60 court plus 9 on each side.
    roundRect(x - 52f - 9f, y - 30f - 9f, 122f, 78f, 10f, PALETTE.bg)
    translate(x, y) {
        roundRect(-52f, -30f, 104f, 60f, 3f, PALETTE.courtApricot)
        roundRectStroke(-52f, -30f, 104f, 60f, 3f, WHITE, 1.8f)
        val stroke = Stroke(1.3f)
        drawLine(WHITE, Offset(0f, -30f), Offset(0f, 30f), strokeWidth = 1.3f)
        drawCircle(WHITE, 9f, Offset(0f, 0f), style = stroke)
        drawRect(WHITE, topLeft = Offset(-52f, -10f), size = Size(20f, 20f), style = stroke)
        drawRect(WHITE, topLeft = Offset(32f, -10f), size = Size(20f, 20f), style = stroke)
        svgArc(Offset(-52f, -24f), Offset(-52f, 24f), 26f, true, WHITE, 1.3f)
        // The three-point arcs are 48-long chords at radius 26, mirrored by the clockwise flag.
        svgArc(Offset(52f, -24f), Offset(52f, 24f), 26f, false, WHITE, 1.3f)
        // Hoop: orange hollow ring.
        drawCircle(PALETTE.orange, 3f, Offset(46f, 0f), style = Stroke(1.6f))
    }
}

private fun DrawScope.drawPingpongStatic() {
    val x = PINGPONG_C.x; val y = PINGPONG_C.y
    // The runoff spans ±42 by ±37, enough for both tables and their players at x ±24.
    roundRect(x - 33f - 9f, y - 28f - 9f, 84f, 74f, 10f, PALETTE.bg)
    translate(x, y) {
        for ((i, yy) in listOf(-14f, 14f).withIndex()) {
            roundRect(-16f, yy - 8.5f, 32f, 17f, 2f, PALETTE.courtTeal)
            roundRectStroke(-16f, yy - 8.5f, 32f, 17f, 2f, WHITE, 1.6f)
            drawLine(WHITE, Offset(0f, yy - 10.5f), Offset(0f, yy + 10.5f), strokeWidth = 1.6f)
            drawLine(WHITE, Offset(-16f, yy), Offset(16f, yy), strokeWidth = 0.8f)
            // The two little players, one at each end of the table.
            val leftC = if (i == 0) PALETTE.coral else PALETTE.green
            val rightC = if (i == 0) PALETTE.green else PALETTE.coral
            dot(Offset(-24f, yy), leftC, r = 3.6f)
            dot(Offset(24f, yy), rightC, r = 3.6f)
        }
    }
}

private fun DrawScope.drawYoga() {
    val x = YOGA_C.x; val y = YOGA_C.y
    translate(x, y) {
        roundRect(-44f, -26f, 88f, 52f, 14f, PALETTE.lawn)
        roundRectStroke(-44f, -26f, 88f, 52f, 14f, PALETTE.lawn2, 1.2f)
        for (mx in listOf(-24f, 0f, 24f)) {
            roundRect(mx - 5f, -12f, 10f, 24f, 3f, PALETTE.yogaMat)
            drawCircle(PALETTE.yogaHead, 3f, Offset(mx, -6f))
        }
        tree(-36f, 18f, 6f)
        tree(37f, -17f, 7f)
    }
}

// Static map pin: shadow, teardrop path, white ring, icon.
private fun DrawScope.drawPin(at: Offset, p: Painter, fill: Color) {
    // The +11° undoes the map rotation so the pin stands upright. The tip stays on at.
    withTransform({ rotate(11f, pivot = at) }) {
        drawOval(PALETTE.shadow, topLeft = Offset(at.x - 4f, at.y + 1f - 1.6f), size = Size(8f, 3.2f))
        val path = Path().apply {
            val cx = at.x; val cy = at.y
            moveTo(cx, cy)
            // The path goes from the tip up the left flank, over a half-circle head of radius 10
            // centred 18 above the tip, and down the right flank.
            cubicTo(cx - 6f, cy - 7f, cx - 10f, cy - 12f, cx - 10f, cy - 18f)
            arcTo(Rect(cx - 10f, cy - 28f, cx + 10f, cy - 8f), startAngleDegrees = 180f, sweepAngleDegrees = 180f, forceMoveTo = false)
            cubicTo(cx + 10f, cy - 12f, cx + 6f, cy - 7f, cx, cy)
            close()
        }
        drawPath(path, fill)
        drawPath(path, WHITE, style = Stroke(1.8f))
        // The icon is centred on the head, not the tip.
        icon(p, Offset(at.x, at.y - 18f), 12.4f, WHITE)
    }
}

// --- Dynamic pass -----------------------------------------------------------

/** Draws every animated element at animation time `t`. */
internal fun DrawScope.drawPlazaDynamic(t: Float, icons: PlazaIcons) {
    // This must stay identical to drawPlazaStatic's transform so animated layers land on the
    // static courts.
    val k = plazaSliceScale(size.width, size.height)
    val offsetX = (size.width - 375f * k) / 2f
    withTransform({
        translate(left = offsetX, top = 0f)
        scale(scaleX = k, scaleY = k, pivot = Offset.Zero)
        rotate(-11f, Offset(188f, 390f))
    }) {
        // Later calls draw over earlier ones, so the cyclist and meet-up badges sit above the pin
        // pulses.
        drawFootball(t)
        drawTrackRunners(t, icons)
        drawPlazaSquareDynamic(t)
        drawBadmintonDynamic(t)
        drawBasketballDynamic(t)
        drawPingpongDynamic(t)
        // Pin pulse rings (delay per pin, radius 3→16, fading out).
        for (pin in PINS) {
            // Each pin has its own delay so the pulses don't fire together. The ring is centred on
            // the pin tip.
            val pr = loopProgress(t, 2.8f, pin.delay)
            drawCircle(pin.color, 3f + pr * 13f, pin.at, alpha = 0.7f * (1f - pr), style = Stroke(1.6f))
        }
        drawCyclist(t, icons)
        drawMeet(t, icons)
    }
}

private fun DrawScope.drawFootball(t: Float) {
    val cxF = 188f; val fy = 386f
    // One 9-long cycle drives the keeper, ball, goal flash and burst. Their keys must stay
    // ordered: ball arrives at 0.78, burst 0.78–0.92, ball fades 0.88–0.92.
    val gt = loopProgress(t, 9f)
    // Coral players sway along x.
    for ((i, p) in FOOT_CORAL.withIndex()) {
        // Amplitudes alternate in sign and durations differ per player, so the players drift out
        // of phase. tri stays 0..1, so each sway goes one way from rest, up to amp.
        val amp = if (i % 2 == 1) 5f else -4f
        dot(
            Offset(cxF + p.x + amp * tri(loopProgress(t, 3.2f + i * 0.5f)), fy + p.y),
            PALETTE.coral,
            r = 3.6f,
        )
    }
    // Green players sway along y.
    for ((i, p) in FOOT_GREEN.withIndex()) {
        val amp = if (i % 2 == 1) 4f else -5f
        dot(
            Offset(cxF + p.x, fy + p.y + amp * tri(loopProgress(t, 3f + i * 0.6f))),
            PALETTE.green,
            r = 3.6f,
        )
    }
    // Keepers: coral sways in front of the west goal; green dives on the shot.
    dot(Offset(cxF - 81f, fy - 4f + tri(loopProgress(t, 4f)) * 8f), PALETTE.coral, r = 3.4f)
    // The keeper is at y 384 until 0.72, then moves to 393 by 0.8, just as the ball lands at 0.78.
    dot(Offset(
        cxF + 81f,
        keyframes(gt, floatArrayOf(0f, 0.72f, 0.8f, 1f), floatArrayOf(384f, 384f, 393f, 384f)),
    ), PALETTE.green, r = 3.4f)

    // Ball pass animation.
    val bo = keyframes(gt, floatArrayOf(0f, 0.88f, 0.92f, 1f), floatArrayOf(1f, 1f, 0f, 0f))
    // The fade test skips the ball entirely once it has faded after scoring.
    if (bo > 0.01f) {
        // The ball reaches the end of its path at 0.78 and holds there.
        val bt = keyframes(gt, floatArrayOf(0f, 0.78f, 1f), floatArrayOf(0f, 1f, 1f))
        val bp = polylinePoint(FOOT_BALL_PATH, bt)
        drawCircle(WHITE, 2.6f, bp, alpha = bo)
        drawCircle(PALETTE.ball, 2.6f, bp, alpha = bo, style = Stroke(1.0f))
    }
    // East goal flashes when the ball arrives.
    val pumpY = keyframes(gt, floatArrayOf(0f, 0.77f, 0.8f, 0.9f, 1f), floatArrayOf(0f, 0f, 0.9f, 0f, 0f))
    // The flash lies over the east goal rect.
    if (pumpY > 0.01f) {
        drawRect(PALETTE.orange, topLeft = Offset(274f, 378f), size = Size(5f, 16f), alpha = pumpY)
    }
    // Expanding burst ring at the goal (t 0.79–0.92).
    val puff = keyframes(gt, floatArrayOf(0f, 0.78f, 0.79f, 0.92f, 1f), floatArrayOf(0f, 0f, 4f, 20f, 20f))
    val puffO = keyframes(gt, floatArrayOf(0f, 0.78f, 0.79f, 0.92f, 1f), floatArrayOf(0f, 0f, 0.9f, 0f, 0f))
    // Both tests skip a zero-radius or invisible ring outside the burst window.
    if (puff > 0f && puffO > 0.01f) {
        drawCircle(PALETTE.orange, puff, Offset(277f, 386f), alpha = puffO, style = Stroke(1.4f))
    }
}

private fun DrawScope.drawTrackRunners(t: Float, icons: PlazaIcons) {
    // Four runners in separate lanes at staggered durations so they drift
    // through each other.
    for ((ring, color, delay) in listOf(
        Triple(1, PALETTE.coral, 21f to 0f),
        Triple(3, PALETTE.green, 26f to -9f),
        Triple(4, PALETTE.orange, 23f to -15f),
        Triple(6, PALETTE.gold, 30f to -4f),
    )) {
        // The lane midpoint is 50 + 6·ring − 3. For example, ring 1 gives 53, halfway between the
        // lines at 50 and 56.
        val r = 50f + ring * 6f - 3f
        val pt = loopProgress(t, delay.first, delay.second)
        dot(stadiumPoint(r, pt, true), color, r = 3.6f)
    }
    // Leader badge laps an inner lane.
    val lt = loopProgress(t, 34f, -20f)
    // r 59 is the lane-2 midpoint, which no dot runner uses.
    badge(stadiumPoint(59f, lt, true), icons.run, PALETTE.coral, r = 8.5f)
}

private fun DrawScope.drawPlazaSquareDynamic(t: Float) {
    val courtX = 188f
    val courtY = 582f - 39f
    // Three ripple rings expanding from the fountain core.
    for (rp in 0 until 3) {
        // Delays 0, −1 and −2 on a 3-long cycle space the ripples a third apart. Each ripple grows
        // from 4 to 13, the fountain rim, and fades to 0.
        val p = loopProgress(t, 3f, -rp.toFloat())
        drawCircle(PALETTE.ripple, 4f + p * 9f, Offset(courtX, courtY), alpha = 0.9f * (1f - p), style = Stroke(1.2f))
    }
    // Core breathes 3→4.5.
    val coreR = 3f + tri(loopProgress(t, 1.8f)) * 1.5f
    // The core is drawn after the ripples so it covers their inner ends.
    drawCircle(WHITE, coreR, Offset(courtX, courtY))
    drawCircle(PALETTE.ripple, coreR, Offset(courtX, courtY), style = Stroke(1.2f))
    // Two dancer dots orbit r≈25 (angle 180°→−180°, wrapping).
    for ((wanderer, d, delay) in listOf(Triple(PALETTE.coral, 38f, 0f), Triple(PALETTE.green, 46f, -20f))) {
        // Orbit radius 25 falls between the dashed rings at 21 and 30. The different durations and
        // delay keep the two dancers apart.
        val ang = (180f - loopProgress(t, d, delay) * 360f) * PI.toFloat() / 180f
        dot(Offset(courtX + cos(ang) * 25f, courtY + sin(ang) * 25f), wanderer, 3f, 1.1f)
    }
}

private fun DrawScope.drawBadmintonDynamic(t: Float) {
    val x = BADMINTON_C.x; val y = BADMINTON_C.y
    translate(x, y) {
        // Players step back and forth in opposite directions.
        val tk = tri(loopProgress(t, 2.6f))
        // The players and shuttle share tk, so the shuttle stays in step with the rally.
        dot(Offset(-34f, 6f - tk * 10f), PALETTE.coral)
        dot(Offset(36f, -6f + tk * 11f), PALETTE.green)
        // Shuttlecock: eased shadow on the ground, shuttle on a Bézier arc above it.
        val we = EASE_SHUTTLE.transform(tk)
        // The shadow's x runs from −30 to 32, matching the Bézier endpoints, so it stays under the
        // shuttle.
        val sx = -30f + we * 62f
        val sy = 6f - we * 12f
        drawOval(PALETTE.shadow, topLeft = Offset(sx - 2.6f, sy - 1.2f), size = Size(5.2f, 2.4f))
        // Quadratic Bézier (-30,4) → (1,-34) → (32,-8).
        val u = 1f - we
        // b0 + b1 + b2 = 1. At we = 0.5 they are 0.25, 0.5 and 0.25, which puts the shuttle at
        // (1,−18), the arc's highest point.
        val b0 = u * u
        val b1 = u * 2f * we
        val b2 = we * we
        val shuttle = Offset(-30f * b0 + 1f * b1 + 32f * b2, b0 * 4f + b1 * -34f + b2 * -8f)
        drawCircle(WHITE, 2.6f, shuttle)
        drawCircle(PALETTE.orange, 2.6f, shuttle, style = Stroke(1.4f))
    }
}

private fun DrawScope.drawBasketballDynamic(t: Float) {
    val x = BASKETBALL_C.x; val y = BASKETBALL_C.y
    translate(x, y) {
        // Players sway ±4 along x at staggered durations.
        BASKET_PLAYERS.forEachIndexed { i, (p, color) ->
            val amp = if (i % 2 == 1) 4f else -4f
            // Durations of 3, 3.4, 3.8 and 4.2 keep the players out of step.
            val dx = amp * tri(loopProgress(t, 3f + i * 0.4f))
            dot(Offset(p.x + dx, p.y), color)
        }
        // Fast dribble along the poly path, with a press-down squash.
        val bp = polylinePoint(BASKET_BALL_PATH, loopProgress(t, 6.5f))
        // The 0.55-long cycle shrinks the radius from 3.2 to 2.4 and back.
        val squash = tri(loopProgress(t, 0.55f)) * 0.8f
        drawCircle(PALETTE.basketball, 3.2f - squash, bp)
        drawCircle(WHITE, 3.2f - squash, bp, style = Stroke(1.2f))
    }
}

private fun DrawScope.drawPingpongDynamic(t: Float) {
    val x = PINGPONG_C.x; val y = PINGPONG_C.y
    translate(x, y) {
        // Ball over each of the two tables, east↔west.
        for ((i, ty) in listOf(-14f, 14f).withIndex()) {
            // The second table has a longer cycle and a −0.6 delay so the two balls don't mirror
            // each other.
            val p = loopProgress(t, if (i == 0) 1.5f else 1.8f, if (i == 0) 0f else -0.6f)
            // tri gives a there-and-back rally, and easing slows the ball near each end. The ball
            // spans x −12..12 and drops 4 across the table.
            val we = EASE_PINGPONG.transform(tri(p))
            val bx = -12f + we * 24f
            val by = ty - 2f + we * 4f
            drawCircle(WHITE, 1.9f, Offset(bx, by))
            drawCircle(PALETTE.orange, 1.9f, Offset(bx, by), style = Stroke(1.1f))
        }
    }
}

// Cyclist riding along the avenue at y = 145, fading in and out.
private fun DrawScope.drawCyclist(t: Float, icons: PlazaIcons) {
    val ct = loopProgress(t, 16f, -4f)
    // The cyclist rides east to west, from x 470 to −120, starting and ending off the slice.
    val bx = 470f - ct * 590f
    // The cyclist fades in over 0–0.06 and out over 0.82–0.9. While co ≤ 0.01, badge draws
    // nothing.
    val co = keyframes(ct, floatArrayOf(0f, 0.06f, 0.82f, 0.9f, 1f), floatArrayOf(0f, 1f, 1f, 0f, 0f))
    badge(Offset(bx, 145f), icons.bike, PALETTE.green, alpha = co)
}

// Two runners walk in from either side and meet; a flash ring and a heart
// mark the meet-up.
private fun DrawScope.drawMeet(t: Float, icons: PlazaIcons) {
    // One 15-long cycle drives the walkers, flash and heart. Their keys must stay consistent with
    // each other.
    val m = loopProgress(t, 15f)
    val mo = keyframes(m, floatArrayOf(0f, 0.05f, 0.8f, 0.88f, 1f), floatArrayOf(0f, 1f, 1f, 0f, 0f))

    for ((path, color) in listOf(MEET_A to PALETTE.coral, MEET_B to PALETTE.green)) {
        val rise = polylineSplit(path) // pause point along the path
        // Each walker reaches rise at 0.42, holds until 0.56 while the flash and heart play, then
        // finishes the path by 0.8.
        val mt = keyframes(m, floatArrayOf(0f, 0.42f, 0.56f, 0.8f, 1f), floatArrayOf(0f, rise, rise, 1f, 1f))
        badge(polylinePoint(path, mt), icons.run, color, alpha = mo)
    }

    // Impact flash.
    val fr = keyframes(m, floatArrayOf(0f, 0.42f, 0.43f, 0.62f, 1f), floatArrayOf(0f, 0f, 8f, 34f, 34f))
    val fa = keyframes(m, floatArrayOf(0f, 0.42f, 0.43f, 0.62f, 1f), floatArrayOf(0f, 0f, 0.9f, 0f, 0f))
    // The flash starts at 0.42 when the walkers arrive, growing 8→34 and fading by 0.62. It is
    // centred midway between the two walkers on the y = 610 row.
    if (fr > 0f && fa > 0.01f) {
        drawCircle(PALETTE.orange, fr, Offset(188f, 589f + 21f), alpha = fa, style = Stroke(1.8f))
    }
    // Heart pops up above ring, wobble, fade.
    val hi = keyframes(m, floatArrayOf(0f, 0.43f, 0.47f, 0.56f, 0.62f, 1f), floatArrayOf(0f, 0f, 1f, 1f, 0f, 0f))
    if (hi > 0.01f) {
        // The heart starts 6 low, rises to 0 as it appears, then drifts up to −8 while fading
        // 0.56–0.62.
        val hlt = keyframes(m, floatArrayOf(0f, 0.43f, 0.47f, 0.56f, 0.62f, 1f),
            floatArrayOf(6f, 6f, 0f, -4f, -8f, -8f))
        // Counter-rotating about the flash centre keeps the heart upright above the ring.
        withTransform({ rotate(11f, pivot = Offset(188f, 610f)) }) {
            val hc = Offset(188f, 610f - 22f + hlt)
            drawCircle(WHITE, 9f, hc, alpha = hi)
            drawCircle(PALETTE.heartRing, 9f, hc, alpha = hi, style = Stroke(1.2f))
            icon(icons.heart, hc, 11f, PALETTE.orange, alpha = hi)
        }
    }
}

// --- Internal utils ---------------------------------------------------------

private fun tri(p: Float): Float = if (p < 0.5f) p * 2f else (1f - p) * 2f
