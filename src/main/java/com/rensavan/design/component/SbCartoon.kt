/*
 * Builds three cartoon avatar vectors from SVG path strings, each created lazily once and picked
 * by forGender. cartoon() opens a 64×64 viewport with one group that moves the origin to the
 * center and clips to a radius-32 circle. Each drawing lambda then appends fill and stroke paths
 * through Scope, and later paths paint over earlier ones. circle, ellipse and rect only produce
 * path strings in those centered coordinates.
 */
package com.rensavan.design.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

object SbCartoon {
    /**
     * With lazy, each vector is built on first access and the same instance is returned
     * afterwards.
     */
    val male: ImageVector by lazy { male() }
    val female: ImageVector by lazy { female() }
    val unknown: ImageVector by lazy { unknown() }

    /**
     * Matching is exact and case-sensitive, so "male", null or any other string returns the
     * unknown avatar.
     */
    fun forGender(gender: String?): ImageVector = when (gender) {
        "MALE" -> male
        "FEMALE" -> female
        else -> unknown
    }

    /**
     * Call order is the layering: background disc, body, neck, ears and face come first, and hair
     * and features go on top. Reordering the calls changes what covers what.
     */
    private fun male(): ImageVector = cartoon("cartoon_male") {
        fill(circle(0f, 0f, 32f), 0xFFFFE3DA)
        fill(ellipse(0f, 36f, 23f, 15f), 0xFFFF5A3C)
        fill(rect(-5f, 10f, 10f, 12f), 0xFFF6C9A3)
        fill(circle(-15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(circle(15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(ellipse(0f, 0f, 15f, 16f), 0xFFFFD9B8)
        fill("M-16,-2 C-17,-20 -6,-23 0,-23 C10,-23 17,-19 16,-2 C12,-10 6,-12 0,-12 C-7,-12 -12,-9 -16,-2Z", 0xFF2B2B2B)
        fill(rect(-16f, -10f, 32f, 5f), 0xFFFF5A3C)
        fill(circle(-5.5f, 1f, 1.9f), 0xFF2B2B2B)
        fill(circle(5.5f, 1f, 1.9f), 0xFF2B2B2B)
        fill(circle(-9f, 6f, 2.4f), 0xFFFFB3A0, 0.7f)
        fill(circle(9f, 6f, 2.4f), 0xFFFFB3A0, 0.7f)
        stroke("M-4,7 Q0,10.5 4,7", 0xFFC0573E, 1.6f)
    }

    private fun female(): ImageVector = cartoon("cartoon_female") {
        fill(circle(0f, 0f, 32f), 0xFFE3F0E7)
        fill(ellipse(0f, 36f, 23f, 15f), 0xFF2D5F3F)
        fill(rect(-5f, 10f, 10f, 12f), 0xFFF6C9A3)
        fill("M12,-16 C28,-18 30,4 24,16 C21,7 19,-3 12,-7Z", 0xFF4A2E25)
        fill(circle(-15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(circle(15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(ellipse(0f, 0f, 15f, 16f), 0xFFFFD9B8)
        fill("M-16,2 C-19,-18 -6,-24 2,-23 C12,-22 18,-15 16,2 C13,-8 8,-12 2,-13 C-2,-9 -9,-6 -16,2Z", 0xFF4A2E25)
        fill(circle(14f, -13f, 2.8f), 0xFFFF5A3C)
        fill(circle(-5.5f, 1.5f, 1.9f), 0xFF2B2B2B)
        fill(circle(5.5f, 1.5f, 1.9f), 0xFF2B2B2B)
        stroke("M-8,-1 l-1.6,-1.4 M8,-1 l1.6,-1.4", 0xFF2B2B2B, 1f)
        fill(circle(-9f, 6.5f, 2.4f), 0xFFFFB3A0, 0.8f)
        fill(circle(9f, 6.5f, 2.4f), 0xFFFFB3A0, 0.8f)
        stroke("M-3.5,7.5 Q0,10.5 3.5,7.5", 0xFFC0573E, 1.6f)
    }

    private fun unknown(): ImageVector = cartoon("cartoon_unknown") {
        fill(circle(0f, 0f, 32f), 0xFFF4EDE6)
        fill(ellipse(0f, 36f, 23f, 15f), 0xFFF2B33D)
        fill(rect(-5f, 10f, 10f, 12f), 0xFFF6C9A3)
        fill(circle(-15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(circle(15f, 2f, 3.6f), 0xFFFFD9B8)
        fill(ellipse(0f, 0f, 15f, 16f), 0xFFFFD9B8)
        fill("M-16.5,-3 C-16.5,-22 16.5,-22 16.5,-3Z", 0xFFFF5A3C)
        fill("M-4,-5 L23,-5 Q25,-2 21,-1 L-4,-2Z", 0xFFE04A2E)
        fill(circle(-5.5f, 2f, 1.9f), 0xFF2B2B2B)
        fill(circle(5.5f, 2f, 1.9f), 0xFF2B2B2B)
        stroke("M-4,8 Q0,11 4,8", 0xFFC0573E, 1.6f)
    }

    // ─── 内部构造器：在 ImageVector.Builder 上追加填充/描边路径 ───────────────

    private class Scope(val b: ImageVector.Builder) {
        /**
         * The path string is parsed on every call. alpha scales only this fill's opacity, as with
         * the 0.7 cheek blush.
         */
        fun fill(d: String, argb: Long, alpha: Float = 1f) {
            b.addPath(
                pathData = PathParser().parsePathString(d).toNodes(),
                fill = SolidColor(Color(argb)),
                fillAlpha = alpha,
            )
        }

        /**
         * Round caps give short open strokes such as the smile and brows rounded ends.
         */
        fun stroke(d: String, argb: Long, width: Float) {
            b.addPath(
                pathData = PathParser().parsePathString(d).toNodes(),
                stroke = SolidColor(Color(argb)),
                strokeLineWidth = width,
                strokeLineCap = StrokeCap.Round,
            )
        }
    }

    /**
     * A 28dp default size over a 64-unit viewport makes one path unit about 0.44dp, and the
     * radius-32 clip exactly fills the box.
     */
    private fun cartoon(name: String, body: Scope.() -> Unit): ImageVector {
        val builder = ImageVector.Builder(
            name = name,
            defaultWidth = 28.dp,
            defaultHeight = 28.dp,
            viewportWidth = 64f,
            viewportHeight = 64f,
        )
        // clipPath：整个内容裁进 64×64 视口内的圆形
        // 坐标原点移到 (32,32)，路径以视口中心为原点
        builder.addGroup(
            translationX = 32f,
            translationY = 32f,
            clipPathData = PathParser().parsePathString(circle(0f, 0f, 32f)).toNodes(),
        )
        // Paths added here land inside the open group, so all of them inherit its translation and
        // circular clip.
        Scope(builder).body()
        // Closes the group opened above. It must run before build() so the group is finished.
        builder.clearGroup()
        return builder.build()
    }

    /** SVG path 圆形 (以 cx,cy 为中心 r 半径) */
    private fun circle(cx: Float, cy: Float, r: Float): String =
        ellipse(cx, cy, r, r)

    /**
     * Starts at the left edge (cx−rx, cy) and draws two relative half-ellipse arcs 2·rx wide, out
     * and back. For example, circle(0f, 0f, 32f) gives "M-32.0,0.0 a32.0,32.0 0 1,0 64.0,0
     * a32.0,32.0 0 1,0 -64.0,0Z".
     */
    private fun ellipse(cx: Float, cy: Float, rx: Float, ry: Float): String {
        // 实现 SVG-like ellipse with two arcs
        val d = "M${cx - rx},${cy} a${rx},${ry} 0 1,0 ${2 * rx},0 a${rx},${ry} 0 1,0 ${-2 * rx},0Z"
        return d
    }

    /**
     * Uses an absolute start and relative edges, so rect(-5f, 10f, 10f, 12f) spans x −5..5 and y
     * 10..22.
     */
    private fun rect(x: Float, y: Float, w: Float, h: Float): String =
        "M${x},${y} h${w} v${h} h${-w}Z"
}
