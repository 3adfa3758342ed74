/*
 * Draws a circular share-channel icon at a given size, dimmed when disabled. Four brand glyphs are
 * painted on a Canvas in a 48-unit design space that is scaled to the real width, with the drawing
 * handed to drawBrandGlyph. Every other glyph gets a Material icon from utilityIcon over a faint
 * primary-colour disc. The brand marks reuse three lazily parsed paths. The six-blade ring is
 * built geometrically by momentsBlades, and its blades are filled from MOMENTS_COLORS in index
 * order.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 分享渠道图标。
 *
 * - 微信 / 抖音 / 小红书：品牌色圆底 + 白色品牌标 Path。
 * - 朋友圈：白底 + 细边框，六色光圈。
 * - 其余（复制链接 / 系统分享 / 生成海报 / 保存图片）：Material 图标，
 *   主色淡底 + 主色 tint。
 */
@Composable
fun ShareChannelIcon(
  glyph: ShareGlyph,
  size: Dp,
  enabled: Boolean = true
) {
  // Both branches share this modifier. Size comes first, so the Canvas or Box is square. The alpha
  // layer dims the background and the glyph together to 40% when enabled is false.
  val container = Modifier
    .size(size)
    .alpha(if (enabled) 1f else 0.4f)

  when (glyph) {
    // Only these four glyphs are drawn by hand. The inner when repeats the split to pick the disc
    // colour, so MOMENTS falls into its else branch and gets white.
    ShareGlyph.WECHAT, ShareGlyph.DOUYIN, ShareGlyph.XHS, ShareGlyph.MOMENTS -> {
      val bgColor = when (glyph) {
        ShareGlyph.WECHAT -> WECHAT_GREEN
        ShareGlyph.DOUYIN -> DOUYIN_BLACK
        ShareGlyph.XHS -> XHS_RED
        else -> Color.White // 朋友圈白底
      }
      // Clip comes before background so the fill is round. The 1 dp divider-coloured border is
      // added only for the white Moments disc, and it comes after the background so it draws on
      // top of the fill.
      Canvas(
        container
          .clip(CircleShape)
          .background(bgColor)
          .then(
            if (glyph == ShareGlyph.MOMENTS) {
              Modifier.border(1.dp, SbColors.Neutral.divider, CircleShape)
            } else {
              Modifier
            }
          )
      ) {
        // 品牌标按 48 单位的画布绘制，再缩放到实际尺寸
        val scale = this.size.width / 48f
        // Scaling about the top-left corner keeps the 48-unit origin at the canvas origin. Only
        // the width is read, which works because the container is square; a 120 px canvas gives
        // 120 / 48 = 2.5, so design point 24 lands at 60 px.
        scale(scale, Offset.Zero) {
          drawBrandGlyph(glyph)
        }
      }
    }
    else -> {
      // Utility glyphs centre an icon half the container size, tinted primary, over the same
      // colour at 10% alpha.
      Box(
        modifier = container
          .clip(CircleShape)
          .background(SbColors.Brand.primary.copy(alpha = 0.10f)),
        contentAlignment = Alignment.Center
      ) {
        Icon(
          imageVector = utilityIcon(glyph),
          contentDescription = null,
          modifier = Modifier.size(size * 0.5f),
          tint = SbColors.Brand.primary
        )
      }
    }
  }
}

/**
 * Any glyph without a case here falls back to the horizontal-ellipsis icon. This includes the
 * brand glyphs, although ShareChannelIcon always routes those to the Canvas branch instead.
 */
private fun utilityIcon(glyph: ShareGlyph): ImageVector = when (glyph) {
  ShareGlyph.COPY_LINK -> Icons.Filled.ContentCopy
  ShareGlyph.SYSTEM_SHARE -> Icons.Filled.IosShare
  ShareGlyph.POSTER -> Icons.Filled.Image
  ShareGlyph.SAVE -> Icons.Filled.Download
  else -> Icons.Filled.MoreHoriz
}

// ── 品牌标绘制 ────────────────────────────────────────────────────────────

private fun DrawScope.drawBrandGlyph(glyph: ShareGlyph) {
  // Coordinates here are in the 48-unit space set up by the caller's scale, so the canvas centre
  // is (24, 24). Glyphs without a case draw nothing.
  when (glyph) {
    ShareGlyph.WECHAT -> {
      // 微信 Path：平移后放大，白色填充
      translate(11f, 11f) {
        // The path spans x from 0 to 24. Scaling by 1.0833 makes it 26 units wide, and the offset
        // of 11 places it at 11..37, centred on 24.
        scale(1.0833f, Offset.Zero) {
          drawPath(WECHAT_PATH, Color.White)
        }
      }
    }
    ShareGlyph.DOUYIN -> {
      // 抖音青色 + 红色 + 白色三层错位叠加
      translate(11.6f, 11.1f) {
        drawPath(DOUYIN_PATH, DOUYIN_CYAN)
      }
      translate(13.4f, 12.9f) {
        drawPath(DOUYIN_PATH, DOUYIN_RED)
      }
      // White is painted last, at the midpoint between the cyan copy (−0.9, −0.9) and the red copy
      // (+0.9, +0.9). It covers their overlap, so only their offset edges stay visible.
      translate(12.5f, 12f) {
        drawPath(DOUYIN_PATH, Color.White)
      }
    }
    ShareGlyph.XHS -> {
      // 小红书字标 Path：平移后放大，白色填充
      translate(7.5f, 14.2f) {
        // The scale applies inside the translate, so a path point p lands at (7.5, 14.2) +
        // 1.375·p. For example, x = 12 maps to 7.5 + 16.5 = 24, the centre column.
        scale(1.375f, Offset.Zero) {
          drawPath(XHS_PATH, Color.White)
        }
      }
    }
    ShareGlyph.MOMENTS -> {
      // 六色光圈：每片叶片填色后再描白边
      momentsBlades(
        cx = 24f, cy = 24f, radius = 15f, hexRadius = 5.2f
      ).forEachIndexed { i, blade ->
        val path = blade.toPath()
        // Fill comes before stroke so the white outline is drawn over the fill along every blade
        // edge. The index i pairs blade i with colour i.
        drawPath(path, MOMENTS_COLORS[i])
        drawPath(
          path,
          color = Color.White,
          style = Stroke(width = 1.6f, join = StrokeJoin.Round)
        )
      }
    }
    else -> Unit
  }
}

/**
 * 计算朋友圈光圈的六片叶片：以 (cx, cy) 为中心、hexRadius 为半径的小六边形，
 * 每条边沿方向延长到半径为 radius 的外圆上，相邻两个交点之间的外圆弧即叶片外缘。
 */
fun momentsBlades(
  cx: Float,
  cy: Float,
  radius: Float,
  hexRadius: Float,
  rotDeg: Float = 0f
): List<ApertureBlade> {
  // Vertex i sits at angle rotDeg + 60·i degrees. Because screen y grows downward, the angles run
  // clockwise. With rotDeg 0 and the icon's values, hex[0] = (29.2, 24) and hex[1] ≈ (26.6, 28.5).
  val hex = List(6) { i ->
    val angle = ((rotDeg + i * 60f) * PI.toFloat() / 180f).toDouble()
    Offset(cos(angle).toFloat() * hexRadius + cx, sin(angle).toFloat() * hexRadius + cy)
  }
  // This is the bounding rect of the outer circle. Every blade receives it to describe its arc.
  val circle = Rect(center = Offset(cx, cy), radius = radius)

  // 第 i 条边从 hex[i+1] 沿边方向延长后与外圆的交点
  fun hit(i: Int): Offset {
    val from = hex[i]
    val to = hex[(i + 1) % 6]
    val len = hypot(to.x - from.x, to.y - from.y)
    // The direction is unit length, so t below is a distance in canvas units. len is the hex side,
    // which equals hexRadius for a regular hexagon; a zero hexRadius makes len zero and the
    // direction NaN.
    val dx = (to.x - from.x) / len
    val dy = (to.y - from.y) / len
    // o is the extension's start point relative to the centre, and proj is its component along the
    // edge direction.
    val ox = to.x - cx
    val oy = to.y - cy
    val proj = ox * dx + oy * dy
    // With a unit direction, |o + t·d|² = radius² becomes t² + 2·proj·t + |o|² − radius² = 0, and
    // the + root is the forward hit. When hexRadius is below radius the start lies inside the
    // circle, so the root term is positive and t > 0; otherwise the root term can go negative and
    // sqrt yields NaN. For edge 0: proj = 2.6, |o|² = 27.04, t = −2.6 + √(6.76 + 197.96) ≈ 11.71,
    // and the hit is ≈ (20.75, 38.64), 15 from the centre.
    val t = -proj + sqrt(proj * proj - (ox * ox + oy * oy - radius * radius))
    return Offset(to.x + dx * t, to.y + t * dy)
  }

  // 点相对圆心的角度（度）
  fun deg(point: Offset): Float =
    atan2(point.y - cy, point.x - cx) * 180f / PI.toFloat()

  // Blade i is given several values: the inner vertex hex[i+1], where edge i's extension begins,
  // and the outer hits hit(i) and hit(i+1). It also gets hex[i+2], where the next extension
  // begins, plus the circle and the arc's start and sweep. Indices wrap mod 6, so blade 5 reuses
  // hex[0] and hit(0).
  return List(6) { i ->
    val start = hit(i)
    val next = (i + 1) % 6
    val end = hit(next)
    val startDeg = deg(start)
    // atan2 gives degrees in (−180, 180], so the raw difference can be negative, and the double
    // modulo maps it into [0, 360). For i = 1, start ≈ 162.5° and end ≈ 222.5° is reported as
    // −137.5°; the difference is −300, which becomes 60.
    val sweepDeg = ((deg(end) - startDeg) % 360f + 360f) % 360f
    ApertureBlade(hex[next], start, end, hex[(i + 2) % 6], circle, startDeg, sweepDeg)
  }
}

// ── 品牌色 ────────────────────────────────────────────────────────────────

private val WECHAT_GREEN = Color(0xFF07C160)
private val DOUYIN_BLACK = Color(0xFF161823)
private val DOUYIN_CYAN = Color(0xFF25F4EE)
private val DOUYIN_RED = Color(0xFFFE2C55)
private val XHS_RED = Color(0xFFFF2442)

/**
 * Entry i fills blade i, so the order here follows blade order around the hexagon. There must be
 * at least six entries, or MOMENTS_COLORS[i] throws for the later blades.
 */
private val MOMENTS_COLORS = listOf(
  Color(0xFFFDB72A),
  Color(0xFF9CCB3B),
  Color(0xFF2FBF8F),
  Color(0xFF2D9BF0),
  Color(0xFF7A66E8),
  Color(0xFFF5544D)
)

// ── 微信路径 ─────────────────────────────────────────────────────────────
private val WECHAT_PATH: Path by lazy {
  // The path is parsed on first access only, and the same Path is then reused on every draw. The
  // default lazy delegate synchronises that first parse.
  PathParser().parsePathString(
    "M8.691 2.188C3.891 2.188 0 5.476 0 9.53c0 2.212 1.17 4.203 3.002 5.55a.59.59 0 " +
      "0 1 .213.665l-.39 1.48c-.019.07-.048.141-.048.213 0 .163.13.295.29.295a.326.326 0 0 0 .167-.054l1.903-1.114a.864.864 0 0 1 .717-.098 10.16 10.16 0 0 0 2.837.403c.276 0 .543-.027.811-.05-.857-2.578.157-4.972 1.932-6.446 1.703-1.415 3.882-1.98 5.853-1.838-.576-3.583-4.196-6.348-8.596-6.348zM5.785 5.991c.642 0 1.162.529 1.162 1.18a1.17 1.17 0 0 1-1.162 1.178A1.17 1.17 0 0 1 4.623 7.17c0-.651.52-1.18 1.162-1.18zm5.813 0c.642 0 1.162.529 1.162 1.18a1.17 1.17 0 0 1-1.162 1.178 1.17 1.17 0 0 1-1.162-1.178c0-.651.52-1.18 1.162-1.18zm5.34 2.867c-1.797-.052-3.746.512-5.28 1.786-1.72 1.428-2.687 3.72-1.78 6.22.942 2.453 3.666 4.229 6.884 4.229.826 0 1.622-.12 2.361-.336a.722.722 0 0 1 .598.082l1.584.926a.272.272 0 0 0 .14.047c.134 0 .24-.111.24-.247 0-.06-.023-.12-.038-.177l-.327-1.233a.582.582 0 0 1-.023-.156.49.49 0 0 1 .201-.398C23.024 18.48 24 16.82 24 14.98c0-3.21-2.931-5.837-6.656-6.088V8.89c-.135-.01-.27-.027-.407-.03zm-2.53 3.274c.535 0 .969.44.969.982a.976.976 0 0 1-.969.983.976.976 0 0 1-.969-.983c0-.542.434-.982.97-.982zm4.844 0c.535 0 .969.44.969.982a.976.976 0 0 1-.969.983.976.976 0 0 1-.969-.983c0-.542.434-.982.969-.982z"
  ).toPath()
}

// ── 抖音路径 ─────────────────────────────────────────────────────────────
private val DOUYIN_PATH: Path by lazy {
  // This single parsed instance is drawn three times per frame, in cyan, red and white.
  PathParser().parsePathString(
    "M12.525.02c1.31-.02 2.61-.01 3.91-.02.08 1.53.63 3.09 1.75 4.17 " +
      "1.12 1.11 2.7 1.62 4.24 1.79v4.03c-1.44-.05-2.89-.35-4.2-.97" +
      "-.57-.26-1.1-.59-1.62-.93-.01 2.92.01 5.84-.02 8.75" +
      "-.08 1.4-.54 2.79-1.35 3.94-1.31 1.92-3.58 3.17-5.91 3.21" +
      "-1.43.08-2.86-.31-4.08-1.03-2.02-1.19-3.44-3.37-3.65-5.71" +
      "-.02-.5-.03-1-.01-1.49.18-1.9 1.12-3.72 2.58-4.96" +
      " 1.66-1.44 3.98-2.13 6.15-1.72.02 1.48-.04 2.96-.04 4.44" +
      "-.99-.32-2.15-.23-3.02.37-.63.41-1.11 1.04-1.36 1.75" +
      "-.21.51-.15 1.07-.14 1.61.24 1.64 1.82 3.02 3.5 2.87" +
      " 1.12-.01 2.19-.66 2.77-1.61.19-.33.4-.67.41-1.06" +
      ".1-1.79.06-3.57.07-5.36.01-4.03-.01-8.05.02-12.07z"
  ).toPath()
}

// ── 小红书路径 ───────────────────────────────────────────────────────────
private val XHS_PATH: Path by lazy {
  // It is parsed once like the other paths, then offset and scaled by 1.375 in drawBrandGlyph.
  PathParser().parsePathString(
    "M22.405 9.879c.002.016.01.02.07.019h.725a.797.797 0 0 0 .78-.972.794.794 0 0 0-.884-.618.795.795 0 0 0-.692.794c0 .101-.002.666.001.777zm-11.509 4.808c-.203.001-1.353.004-1.685.003a2.528 2.528 0 0 1-.766-.126.025.025 0 0 0-.03.014L7.7 16.127a.025.025 0 0 0 .01.032c.111.06.336.124.495.124.66.01 1.32.002 1.981 0 .01 0 .02-.006.023-.015l.712-1.545a.025.025 0 0 0-.024-.036zM.477 9.91c-.071 0-.076.002-.076.01a.834.834 0 0 0-.01.08c-.027.397-.038.495-.234 3.06-.012.24-.034.389-.135.607-.026.057-.033.042.003.112.046.092.681 1.523.787 1.74.008.015.011.02.017.02.008 0 .033-.026.047-.044.147-.187.268-.391.371-.606.306-.635.44-1.325.486-1.706.014-.11.021-.22.03-.33l.204-2.616.022-.293c.003-.029 0-.033-.03-.034zm7.203 3.757a1.427 1.427 0 0 1-.135-.607c-.004-.084-.031-.39-.235-3.06a.443.443 0 0 0-.01-.082c-.004-.011-.052-.008-.076-.008h-1.48c-.03.001-.034.005-.03.034l.021.293c.076.982.153 1.964.233 2.946.05.4.186 1.085.487 1.706.103.215.223.419.37.606.015.018.037.051.048.049.02-.003.742-1.642.804-1.765.036-.07.03-.055.003-.112zm3.861-.913h-.872a.126.126 0 0 1-.116-.178l1.178-2.625a.025.025 0 0 0-.023-.035l-1.318-.003a.148.148 0 0 1-.135-.21l.876-1.954a.025.025 0 0 0-.023-.035h-1.56c-.01 0-.02.006-.024.015l-.926 2.068c-.085.169-.314.634-.399.938a.534.534 0 0 0-.02.191.46.46 0 0 0 .23.378.981.981 0 0 0 .46.119h.59c.041 0-.688 1.482-.834 1.972a.53.53 0 0 0-.023.172.465.465 0 0 0 .23.398c.15.092.342.12.475.12l1.66-.001c.01 0 .02-.006.023-.015l.575-1.28a.025.025 0 0 0-.024-.035zm-6.93-4.937H3.1a.032.032 0 0 0-.034.033c0 1.048-.01 2.795-.01 6.829 0 .288-.269.262-.28.262h-.74c-.04.001-.044.004-.04.047.001.037.465 1.064.555 1.263.01.02.03.033.051.033.157.003.767.009.938-.014.153-.02.3-.06.438-.132.3-.156.49-.419.595-.765.052-.172.075-.353.075-.533.002-2.33 0-4.66-.007-6.991a.032.032 0 0 0-.032-.032zm11.784 6.896c0-.014-.01-.021-.024-.022h-1.465c-.048-.001-.049-.002-.05-.049v-4.66c0-.072-.005-.07.07-.07h.863c.08 0 .075.004.075-.074V8.393c0-.082.006-.076-.08-.076h-3.5c-.064 0-.075-.006-.075.073v1.445c0 .083-.006.077.08.077h.854c.075 0 .07-.004.07.07v4.624c0 .095.008.084-.085.084-.37 0-1.11-.002-1.304 0-.048.001-.06.03-.06.03l-.697 1.519s-.014.025-.008.036c.006.01.013.008.058.008 1.748.003 3.495.002 5.243.002.03-.001.034-.006.035-.033v-1.539zm4.177-3.43c0 .013-.007.023-.02.024-.346.006-.692.004-1.037.004-.014-.002-.022-.01-.022-.024-.005-.434-.007-.869-.01-1.303 0-.072-.006-.071.07-.07l.733-.003c.041 0 .081.002.12.015.093.025.16.107.165.204.006.431.002 1.153.001 1.153zm2.67.244a1.953 1.953 0 0 0-.883-.222h-.18c-.04-.001-.04-.003-.042-.04V10.21c0-.132-.007-.263-.025-.394a1.823 1.823 0 0 0-.153-.53 1.533 1.533 0 0 0-.677-.71 2.167 2.167 0 0 0-1-.258c-.153-.003-.567 0-.72 0-.07 0-.068.004-.068-.065V7.76c0-.031-.01-.041-.046-.039H17.93s-.016 0-.023.007c-.006.006-.008.012-.008.023v.546c-.008.036-.057.015-.082.022h-.95c-.022.002-.028.008-.03.032v1.481c0 .09-.004.082.082.082h.913c.082 0 .072.128.072.128V11.19s.003.117-.06.117h-1.482c-.068 0-.06.082-.06.082v1.445s-.01.068.064.068h1.457c.082 0 .076-.006.076.079v3.225c0 .088-.007.081.082.081h1.43c.09 0 .082.007.082-.08v-3.27c0-.029.006-.035.033-.035l2.323-.003c.098 0 .191.02.28.061a.46.46 0 0 1 .274.407c.008.395.003.79.003 1.185 0 .259-.107.367-.33.367h-1.218c-.023.002-.029.008-.028.033.184.437.374.871.57 1.303a.045.045 0 0 0 .04.026c.17.005.34.002.51.003.15-.002.517.004.666-.01a2.03 2.03 0 0 0 .408-.075c.59-.18.975-.698.976-1.313v-1.981c0-.128-.01-.254-.034-.38 0 .078-.029-.641-.724-.998z"
  ).toPath()
}
