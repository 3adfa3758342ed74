/*
 * Renders a share poster into an ImageBitmap: a cover area on top, then a lower panel 720 px high
 * with a type pill, title, summary, brand text, scan hint and QR code. posterContentOf turns a
 * ShareCard into PosterContent. renderPoster sizes the poster from the cover through
 * posterCoverHeight and posterHeight. When there is no cover, it calls drawHero to paint a coral
 * brand area in place of the image. Every text block is measured with the TextMeasurer before it
 * is drawn, and the next element is placed using the measured height. posterCoverUrl asks OSS for
 * a cover 1080 px wide so the fetched image matches the poster width.
 */
package com.rensavan.feature.share.poster

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

import com.rensavan.core.share.ShareCard
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.share.image.coverCropRect

/** 海报宽度 = 封面宽度。 */
private const val POSTER_WIDTH = 1080
/** 默认封面区高度。 */
private const val POSTER_COVER_DEFAULT_HEIGHT = 720

/** OSS 动态缩放参数 `image/resize,w_<n>`。 */
private val OSS_RESIZE_WIDTH = Regex("""image/resize,w_\d+""")

/**
 * Palette shared by renderPoster and drawHero. Cream fills the whole poster first, so any part of
 * the lower panel left undrawn shows it.
 */
private val Coral = Color(0xFFFF5A3C)
private val Green = Color(0xFF2D5F3F)
private val Cream = Color(0xFFFEF8F3)
private val Ink = Color(0xFF1F1F1F)
private val Ink2 = Color(0xFF6B665F)
private val HeroInk = Color(0xFF141414)

/** 封面区高度：按 1080 宽等比换算原图高度，钳在 450~1080；尺寸无效时为默认 720。 */
fun posterCoverHeight(srcW: Int, srcH: Int): Int =
    if (srcW <= 0 || srcH <= 0) POSTER_COVER_DEFAULT_HEIGHT
    else (POSTER_WIDTH.toDouble() * srcH / srcW).roundToInt().coerceIn(450, POSTER_WIDTH)

/** 海报总高 = 封面区 + 固定 720 高的白底区。 */
fun posterHeight(coverH: Int): Int = coverH + 720

/** 把 OSS 图片 URL 的缩放宽度改为海报宽度；无 OSS 参数则原样。 */
fun posterCoverUrl(url: String): String =
    if ("x-oss-process=" in url) url.replace(OSS_RESIZE_WIDTH, "image/resize,w_$POSTER_WIDTH") else url

/**
 * The label appears in the green pill and, for cards other than APP, as the single hero headline
 * line. Matching is exact, so unknown types or types in another letter case fall back to the brand
 * label.
 */
fun posterTypeLabel(targetType: String): String = when (targetType) {
    "RECORD" -> "运动记录"
    "APP" -> "邀请好友"
    "ROUTE" -> "路线"
    "COACH" -> "教练"
    "VENUE" -> "场地"
    "ACTIVITY" -> "组队活动"
    else -> "嗒搭"
}

/** 英雄区运动图标对应的运动类型。 */
val POSTER_HERO_SPORTS = listOf(
    SportType.RUNNING, SportType.BADMINTON, SportType.BASKETBALL, SportType.HIKING,
    SportType.CYCLING, SportType.TENNIS, SportType.SWIMMING, SportType.FITNESS,
)

/** 邀请好友分享图产品摘要。 */
const val POSTER_INVITE_SUMMARY =
    "附近的跑步、羽毛球、徒步搭子一键匹配，组队活动随时报名，和同城运动爱好者一起出发。"
/** 底部扫码引导。 */
const val POSTER_SCAN_HINT = "长按识别二维码，打开嗒搭查看"

/**
 * The url is passed through unchanged. A blank card title falls back to the brand name.
 */
fun posterContentOf(card: ShareCard, url: String): PosterContent {
    val typeLabel = posterTypeLabel(card.targetType)
    val title = card.title.ifBlank { "嗒搭" }
    // For APP, a blank card summary becomes a null badge, so drawHero skips the pill. The fixed
    // two-line headline makes drawHero use the 128 size.
    return if (card.targetType == "APP") {
        // 邀请好友：摘要用固定产品文案，卡片摘要作为英雄区胶囊。
        PosterContent(
            typeLabel = typeLabel,
            title = title,
            summary = POSTER_INVITE_SUMMARY,
            url = url,
            hero = PosterHero(
                kicker = "INVITATION",
                badge = card.summary.ifBlank { null },
                headline = listOf("找个搭子", "一起动起来"),
                subline = null,
            ),
        )
    } else {
        // The arguments are positional: typeLabel, title, summary, url, hero. A single
        // headline line is drawn at 150.
        PosterContent(
            typeLabel, title, card.summary, url,
            PosterHero("SHARE", null, listOf(typeLabel), "和搭子一起，动起来"),
        )
    }
}

/** 摘要可容纳的行数，最少 0、最多 3。 */
fun summaryMaxLines(summaryTop: Float, lineHeight: Float, limitY: Float = 1096f): Int {
    // Guards the division below against a zero or negative line height.
    if (lineHeight <= 0f) return 0
    // toInt truncates. With summaryTop 900, lineHeight 50 and limitY 1096, 196/50 = 3.92 gives 3.
    // A summaryTop below the limit gives a negative count, which is coerced to 0.
    return ((limitY - summaryTop) / lineHeight).toInt().coerceIn(0, 3)
}

/** 白底区二维码边长。 */
private const val QR_SIZE = 240

/**
 * 用 Compose UI 把海报画到 [ImageBitmap]。
 *
 * 有封面 → 封面区铺封面图（中心裁剪）；
 * 无封面 → 封面区画品牌英雄区。白底区画类型胶囊、标题、摘要、品牌字和扫码提示，右下角二维码。
 * 文本先用 measurer 量再画。
 */
fun renderPoster(
    content: PosterContent,
    cover: ImageBitmap?,
    qr: Painter,
    measurer: TextMeasurer,
    fonts: PosterFonts,
    /** 英雄区运动图标；空则不画。 */
    icons: List<Painter>,
): ImageBitmap {
    // A 1600×1200 cover gives 1080·1200/1600 = 810. A 4000×1000 cover gives 270, which is clamped
    // up to 450. A 1000×2000 cover gives 2160, which is clamped down to 1080. With no cover, the
    // hero uses the 720 default.
    val coverH = cover?.let { posterCoverHeight(it.width, it.height) } ?: POSTER_COVER_DEFAULT_HEIGHT
    val posterH = posterHeight(coverH)
    // With density 1, sp values become pixels directly, so 56.sp draws 56 px text on the bitmap.
    val density = Density(1f)   // 1 px = 1 dp，sp 按 fontScale 1 换算
    val image = ImageBitmap(POSTER_WIDTH, posterH)
    // Canvas(image) wraps the bitmap, so everything drawn in this block lands in image, which is
    // returned afterwards.
    CanvasDrawScope().draw(density, LayoutDirection.Ltr, Canvas(image), Size(POSTER_WIDTH.toFloat(), posterH.toFloat())) {
        // 底色奶油米。
        drawRect(Cream)
        if (cover != null) {
            // 中心裁剪：不拉伸变形。源矩形按目标尺寸 1080×coverH 的比例裁出。
            val src = coverCropRect(cover.width, cover.height, POSTER_WIDTH, coverH)
            drawImage(
                image = cover,
                srcOffset = IntOffset(src.left, src.top),
                srcSize = IntSize(src.width, src.height),
                dstOffset = IntOffset.Zero,
                dstSize = IntSize(POSTER_WIDTH, coverH),
                filterQuality = FilterQuality.High,
            )
        } else {
            drawHero(content.hero, coverH, measurer, density, fonts, icons)
        }

        // 海报类型胶囊（绿）。
        val pillY = coverH + 48f
        val pill = measurer.measure(
            AnnotatedString(content.typeLabel),
            TextStyle(color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Medium, fontFamily = fonts.body),
            density = density,
        )
        // The pill adds 24 px of padding on each side of the label and 10 px above and below it. A
        // 999 corner radius exceeds half the height, which gives fully rounded ends.
        val pillW = pill.size.width + 48f
        drawRoundRect(Green, topLeft = Offset(64f, pillY), size = Size(pillW, pill.size.height + 20f),
            cornerRadius = CornerRadius(999f, 999f))
        drawText(pill, topLeft = Offset(64f + 24f, pillY + 10f))

        // 标题（最多 2 行省略）。
        val titleY = pillY + pill.size.height + 20f + 32f
        // Both the title and the summary are limited to 952 px, the poster width minus 64 px
        // margins on each side.
        val titleRes = measurer.measure(
            AnnotatedString(content.title),
            TextStyle(color = Ink, fontSize = 56.sp, fontWeight = FontWeight.Bold, fontFamily = fonts.body),
            overflow = TextOverflow.Ellipsis, maxLines = 2,
            constraints = Constraints(maxWidth = 1080 - 2 * 64),
            density = density,
        )
        drawText(titleRes, topLeft = Offset(64f, titleY))

        // 摘要（按剩余高度算可容纳行数，不侵入底部二维码区）。
        val summaryY = titleY + titleRes.size.height + 24f
        content.summary.takeIf { it.isNotBlank() }?.let { summary ->
            val summaryStyle = TextStyle(color = Ink2, fontSize = 36.sp, fontFamily = fonts.body)
            // Measures a single character in the summary style to get one line height for
            // summaryMaxLines.
            val lineH = measurer.measure(AnnotatedString("嗒"), summaryStyle, density = density).size.height
            // posterH − 344 stops the summary 24 px above the white QR backing, whose top is at
            // posterH − 320. For a 720 cover this is 1096, the default limit.
            val maxLines = summaryMaxLines(summaryY, lineH.toFloat(), limitY = (posterH - 344).toFloat())
            // When the title pushes the summary start past the limit, no summary is drawn at all.
            if (maxLines >= 1) {
                val sumRes = measurer.measure(
                    AnnotatedString(summary),
                    summaryStyle,
                    overflow = TextOverflow.Ellipsis, maxLines = maxLines,
                    constraints = Constraints(maxWidth = 1080 - 2 * 64),
                    density = density,
                )
                drawText(sumRes, topLeft = Offset(64f, summaryY))
            }
        }

        // 右下角二维码 + 品牌 + 扫码提示（排在二维码左侧的剩余空间）。
        val qrX = 1080 - 64 - QR_SIZE.toFloat()
        // With QR_SIZE 240, the QR starts at x 776 and y posterH − 304. The white backing extends
        // 16 px beyond it on every side, forming a 272 px square.
        val qrY = posterH - 64 - QR_SIZE.toFloat()
        drawRoundRect(Color.White, topLeft = Offset(qrX - 16f, qrY - 16f), size = Size((QR_SIZE + 32).toFloat(), (QR_SIZE + 32).toFloat()),
            cornerRadius = CornerRadius(24f, 24f))
        // Painter 的 draw 作用于当前坐标原点；平移到二维码左上角。
        drawContext.transform.translate(qrX, qrY)
        try {
            with(qr) { draw(Size(QR_SIZE.toFloat(), QR_SIZE.toFloat())) }
        } finally {
            drawContext.transform.translate(-qrX, -qrY)
        }

        // The brand text sits at the left margin, level with a point 24 px below the QR top.
        val brandY = qrY + 24f
        val brand = measurer.measure(
            AnnotatedString("嗒搭"),
            TextStyle(color = Coral, fontSize = 64.sp, fontWeight = FontWeight.Black, fontFamily = fonts.heavy),
            density = density,
        )
        drawText(brand, topLeft = Offset(64f, brandY))
        // The wrap width is 776 − 16 − 32 − 64 = 664 px, which keeps the hint 32 px left of the QR
        // backing.
        val hint = measurer.measure(
            AnnotatedString(POSTER_SCAN_HINT),
            TextStyle(color = Ink2, fontSize = 30.sp, fontFamily = fonts.body),
            maxLines = 2,
            constraints = Constraints(maxWidth = (qrX - 16f - 32f - 64f).toInt()),
            density = density,
        )
        drawText(hint, topLeft = Offset(64f, brandY + brand.size.height + 16f))
    }
    return image
}

/**
 * 画品牌英雄区（无封面），珊瑚底上依次画：
 *   ① 同心圆角矩形描边水印  ② mono kicker + 白色细线  ③ 胶囊（深色底 + coral 点 + 白字）
 *   ④ 超大 Black 标题（首行白字，次行深色）  ⑤ 副标题  ⑥ 底部运动图标行。
 */
private fun DrawScope.drawHero(
    hero: PosterHero,
    coverH: Int,
    measurer: TextMeasurer,
    d: Density,
    fonts: PosterFonts,
    icons: List<Painter>,
) {
    val pad = 64f
    val contentW = 1080f - 2 * pad
    val coverHf = coverH.toFloat()

    // 英雄区内容裁剪在封面区内。
    val savedSize = drawContext.size
    // Saves the canvas state, including the clip and transforms. The finally block restores it
    // together with drawContext.size, so renderPoster continues unclipped.
    drawContext.canvas.save()
    try {
        // Clips to the cover area, so the watermark rings and any oversized headline cannot spill
        // into the lower panel.
        drawContext.transform.clipRect(0f, 0f, 1080f, coverHf, ClipOp.Intersect)
        drawRect(Coral)

        // ① 极淡的同心圆角矩形描边水印，逐层缩小。
        run {
            // For a 720 cover, the ring centre sits at y ≈ 420.
            val wmY = coverHf * 0.583f
            val wm = Color.White.copy(alpha = 0.13f)
            for (i in 0 until 4) {
                val o = i * 112f
                // The four rings measure 820×540, 708×428, 596×316 and 484×204. All are centred at
                // x 905, and their right sides run past 1080, where the clip cuts them. A corner
                // radius of half the height makes each ring a stadium shape.
                val rw = 820f - o; val rh = 540f - o
                drawRoundRect(
                    wm,
                    topLeft = Offset(905f - rw / 2, wmY - rh / 2),
                    size = Size(rw, rh),
                    cornerRadius = CornerRadius(rh / 2, rh / 2),
                    style = Stroke(width = 8f),
                )
            }
        }

        // ② mono kicker（左品牌、右 hero.kicker）+ 白色细线。
        val kickerStyle = TextStyle(color = Color.White.copy(alpha = 0.86f), fontSize = 26.sp, fontFamily = fonts.mono)
        val kicker = measurer.measure(AnnotatedString("DADA SPORTS"), kickerStyle, density = d)
        val kickerBase = 74f
        // Subtracting firstBaseline puts the text baseline at y 74, whatever the font metrics are.
        drawText(kicker, topLeft = Offset(pad, kickerBase - kicker.firstBaseline))
        val right = measurer.measure(AnnotatedString(hero.kicker), kickerStyle, density = d)
        // Right-aligns the hero kicker to end at x 1016, on the same baseline as the left text.
        drawText(right, topLeft = Offset(POSTER_WIDTH - pad - right.size.width, kickerBase - right.firstBaseline))
        drawLine(
            Color.White.copy(alpha = 0.43f),
            Offset(pad, 104f),
            Offset(POSTER_WIDTH - pad, 104f),
            strokeWidth = 2f,
        )

        // ③ 胶囊：coral 点 + 白字（有 badge 才画）；文本按可用宽度单行省略。
        var y = 150f
        if (hero.badge != null) {
            val pillH = 68f
            // The width limit 952 − 88 = 864 leaves room for the 58 px left inset, which holds the
            // dot, and the 30 px right padding.
            val text = measurer.measure(
                AnnotatedString(hero.badge),
                TextStyle(color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold, fontFamily = fonts.body),
                overflow = TextOverflow.Ellipsis, maxLines = 1,
                constraints = Constraints(maxWidth = (contentW - 88f).toInt()),
                density = d,
            )
            val pillW = text.size.width + 58f + 30f
            drawRoundRect(HeroInk, topLeft = Offset(pad, y), size = Size(pillW, pillH), cornerRadius = CornerRadius(pillH / 2))
            drawCircle(Coral, radius = 7f, center = Offset(pad + 35f, y + pillH / 2))
            // Centres the text vertically inside the 68 px pill.
            drawText(text, topLeft = Offset(pad + 58f, y + (pillH - text.size.height) / 2))
            // With a badge, y becomes 150 + 104 = 254. Without one, y becomes 190.
            y += pillH + 36f
        } else {
            y += 40f
        }

        // ④ 超大 Black 标题：首行白字，次行深色；首行基线在 y + 字号处，行距 1.1 倍字号。
        val headSize = if (hero.headline.size > 1) 128f else 150f
        val headStep = headSize * 1.1f
        y += headSize
        for ((i, line) in hero.headline.withIndex()) {
            val isFirst = i == 0
            val res = measurer.measure(
                AnnotatedString(line),
                TextStyle(
                    color = if (isFirst) Color.White else HeroInk,
                    fontSize = headSize.sp, fontWeight = FontWeight.Black, fontFamily = fonts.heavy,
                ),
                overflow = TextOverflow.Ellipsis, maxLines = 1,
                constraints = Constraints(maxWidth = contentW.toInt()),
                density = d,
            )
            val baseline = y
            // Placed 6 px left of the margin, with its baseline at y.
            drawText(res, topLeft = Offset(pad - 6f, baseline - res.firstBaseline))
            // y only advances between lines, so after the loop it holds the last line's baseline,
            // which the subline uses.
            if (i < hero.headline.lastIndex) y += headStep
        }

        // ⑤ 副标题（有 subline 才画），基线在末行标题下方 92。
        hero.subline?.let { sub ->
            val res = measurer.measure(
                AnnotatedString(sub),
                TextStyle(color = Color.White.copy(alpha = 0.92f), fontSize = 40.sp, fontWeight = FontWeight.Bold, fontFamily = fonts.body),
                density = d,
            )
            // For a card other than APP, the subline baseline is 340 + 92 = 432.
            drawText(res, topLeft = Offset(pad, y + 92f - res.firstBaseline))
        }

        // ⑥ 运动图标行（等距铺满内容宽度，白色着色）。
        if (icons.isNotEmpty()) {
            val iconSize = 96f
            val iconPx = 54f
            // Spreads the circles across the full 952 px width. Eight icons leave (952 − 768)/7 ≈
            // 26.3 px between them, and a single icon sits at the left margin.
            val gap = if (icons.size > 1) (contentW - iconSize * icons.size) / (icons.size - 1) else 0f
            // The circles end 56 px above the bottom of the cover. For a 720 cover they start at y
            // 568.
            val iconTop = coverHf - pad - iconSize + 8f
            icons.forEachIndexed { i, painter ->
                val x = pad + i * (iconSize + gap)
                drawCircle(Color.White.copy(alpha = 0.18f), radius = iconSize / 2, center = Offset(x + iconSize / 2, iconTop + iconSize / 2))
                // Each 54 px icon is inset (96 − 54)/2 = 21 px so it sits centred in its circle.
                // The translation is undone in finally.
                drawContext.transform.translate(x + (iconSize - iconPx) / 2, iconTop + (iconSize - iconPx) / 2)
                try {
                    // The white tint recolours each icon regardless of the painter's own colours.
                    with(painter) { draw(Size(iconPx, iconPx), colorFilter = ColorFilter.tint(Color.White)) }
                } finally {
                    drawContext.transform.translate(-(x + (iconSize - iconPx) / 2), -(iconTop + (iconSize - iconPx) / 2))
                }
            }
        }
    } finally {
        drawContext.canvas.restore()
        drawContext.size = savedSize
    }
}
