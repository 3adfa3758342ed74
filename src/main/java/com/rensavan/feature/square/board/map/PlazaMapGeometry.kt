/*
 * Stateless helpers that place animated plaza map elements. plazaLocal rotates points in the
 * 375×728 local space, and plazaSliceScale maps that space to the viewport by the larger axis
 * ratio, so one axis overflows and is cropped. loopProgress wraps time into 0..1, the fraction
 * that stadiumPoint and polylinePoint turn into positions.
 */
package com.rensavan.feature.square.board.map

import androidx.compose.ui.geometry.Offset
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.sqrt

// 纯函数几何：局部坐标换算、跑道/折线上的等速取样、关键帧插值与循环进度。

// 11° 的弧度
private val PLAZA_COS = cos(0.19198621771937624).toFloat()
private val PLAZA_SIN = sin(0.19198621771937624).toFloat()

// 局部坐标绕 (188,390) 旋转 11°。
internal fun plazaLocal(x: Float, y: Float): Offset {
    // Shift to the pivot, rotate, then shift back; y grows downward, so the turn is clockwise on
    // screen. Example: (288,390) lands near (286.2, 409.1).
    val dx = x - 188f
    val dy = y - 390f
    return Offset(188f + dx * PLAZA_COS - dy * PLAZA_SIN, 390f + dx * PLAZA_SIN + dy * PLAZA_COS)
}

// preserveAspectRatio="xMidYMid slice" 的缩放（视口 w×h，局部 375×728）。
internal fun plazaSliceScale(w: Float, h: Float): Float = maxOf(w / 375f, h / 728f)

private fun polarDeg(cx: Float, cy: Float, r: Float, startDeg: Float, sweepDeg: Float, frac: Float): Offset {
    // A negative sweep runs counterclockwise on screen.
    val a = (startDeg + sweepDeg * frac) * Math.PI.toFloat() / 180f
    return Offset(cx + r * cos(a), cy + r * sin(a))
}

// 跑道形（两条长 150 的直道，x∈[113,263]，中心线 y=386，两端为半径 r 的半圆）上按周长等速取样；
// frac 按整圈取模，ccw 决定行进方向。
internal fun stadiumPoint(r: Float, frac: Float, ccw: Boolean): Offset {
    val cI = (r * PI).toFloat() // 半圆弧长
    // The full perimeter is two straights plus two half-circles; for r=50 it is 300+314.16≈614.16.
    val mirror = 2f * 150f + 2f * cI
    // The double modulo keeps negative frac in range: frac=-0.25 becomes 0.75 of a lap.
    val f = (((frac % 1f) + 1f) % 1f) * mirror
    return if (ccw) {
        // Each branch subtracts the lengths already covered, so f counts from the start of its own
        // piece. The last arc is clamped because rounding can push it past 1.
        when {
            f < 150f -> Offset(263f - f, 386f - r) // 上边，向左
            f - 150f < cI -> polarDeg(113f, 386f, r, -90f, -180f, (f - 150f) / cI) // 左弧
            f - 150f - cI < 150f -> Offset(113f + (f - 150f - cI), 386f + r) // 下边，向右
            else -> polarDeg(263f, 386f, r, 90f, -180f, ((f - 150f - cI - 150f) / cI).coerceAtMost(1f)) // 右弧
        }
    } else {
        when {
            f < 150f -> Offset(113f + f, 386f - r) // 上边，向右
            f - 150f < cI -> polarDeg(263f, 386f, r, -90f, 180f, (f - 150f) / cI) // 右弧
            f - 150f - cI < 150f -> Offset(263f - (f - 150f - cI), 386f + r) // 下边，向左
            else -> polarDeg(113f, 386f, r, 90f, 180f, ((f - 150f - cI - 150f) / cI).coerceAtMost(1f)) // 左弧
        }
    }
}

// 按折线累积长度等速取样，frac 限定在 0..1。
internal fun polylinePoint(pts: List<Offset>, frac: Float): Offset {
    if (pts.isEmpty()) return Offset.Zero
    if (pts.size == 1) return pts[0]
    // With (0,0),(3,4),(3,10) the lengths are [5,6] and the total is 11.
    val segLen = (0 until pts.size - 1).map { (pts[it + 1] - pts[it]).getDistance() }
    val total = segLen.sum()
    if (total <= 0f) return pts[0]
    val target = (frac.coerceIn(0f, 1f)) * total
    var acc = target
    for (i in segLen.indices) {
        // The last segment absorbs float overshoot. frac=0.5 gives a target of 5.5, which leaves
        // 0.5 on the second segment and returns (3,4.5).
        if (acc <= segLen[i] || i == segLen.lastIndex) {
            // Zero-length segments return their start point instead of dividing by zero.
            val k = if (segLen[i] <= 0f) 0f else (acc / segLen[i]).coerceIn(0f, 1f)
            return pts[i] + (pts[i + 1] - pts[i]) * k
        }
        acc -= segLen[i]
    }
    return pts.last()
}

// 首段长度占折线总长的比例；少于 3 个点时为 1。
internal fun polylineSplit(pts: List<Offset>): Float {
    if (pts.size < 3) return 1f
    val first = (pts[1] - pts[0]).getDistance()
    val rest = pts.drop(1).zipWithNext { a, b -> (b - a).getDistance() }
    val total = rest.sum() + first
    // The same points give 5/11≈0.45. All-zero lengths give 0, unlike the 1 returned for short
    // lists.
    return if (total <= 0f) 0f else first / total
}

// 关键帧线性插值：首帧之前取首值，末帧之后取末值。
internal fun keyframes(t: Float, times: FloatArray, values: FloatArray): Float {
    // Throws IllegalArgumentException on empty or mismatched arrays; times are read as ascending.
    require(times.size == values.size && times.isNotEmpty())
    if (t <= times.first()) return values.first()
    if (t >= times.last()) return values.last()
    for (i in 0 until times.size - 1) {
        if (t <= times[i + 1]) {
            val span = times[i + 1] - times[i]
            // Times [0,1,3], values [0,10,30] and t=2 give i=1, k=0.5 and a result of 20.
            val k = if (span <= 0f) 1f else (t - times[i]) / span
            return values[i] + (values[i + 1] - values[i]) * k
        }
    }
    return values.last()
}

// (t − begin) / dur 的小数部分，0..1 循环。
internal fun loopProgress(t: Float, dur: Float, begin: Float = 0f): Float {
    val x = (t - begin) / dur
    // Subtracting floor keeps times before begin in [0,1): t=1, begin=3, dur=4 gives 0.5.
    return x - floor(x)
}

// 弦长为 chord、半径为 r 的圆弧：圆心到弦中点的距离（半径不足时为 0）。
internal fun arcCenterOffset(chord: Float, r: Float): Float =
    sqrt((r * r - chord * chord / 4f).coerceAtLeast(0f))

// 标签页激活且未开启减弱动效时，动画时钟才运行。
internal fun plazaClockRunning(tabActive: Boolean, reduceMotion: Boolean): Boolean {
    return tabActive && !reduceMotion
}
