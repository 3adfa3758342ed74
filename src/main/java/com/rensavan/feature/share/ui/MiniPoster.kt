/*
 * Draws a fixed-size 72×96dp poster thumbnail in which only the QR image and the outer modifier
 * come from the caller; every text, colour and bar is hard-coded. The outer Column stacks two
 * 48dp-tall sections, so together they fill the 96dp height exactly, and any height change must
 * keep the two sections summing to it. The upper section lays a faint ring, a thin line, an ink
 * bar, a two-line title and a dot row over the brand colour. The lower section overlays
 * placeholder bars, the brand name and the QR tile in one Box. The composable holds no state.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors

/**
 * Shared by the short ink bar and the second title line, so both change together.
 */
private val POSTER_INK = Color(0xFF141414)
/**
 * Fill for the two full-width placeholder bars; LINE_LIGHT is used only by the shorter third bar.
 */
private val LINE_DARK = Color(0xFFD9D2C8)
private val LINE_LIGHT = Color(0xFFE6E0D7)

/**
 * 静态小海报缩略图（72dp × 96dp），标题分两行。
 *
 * 默认示例写成定数字面量（不取本地化）。
 *
 * @param qr 右下角显示的二维码图。
 */
@Composable
fun MiniPoster(
    qr: Painter,
    modifier: Modifier = Modifier,
) {
    // One shape reused by shadow, clip and border so all three follow the same 7dp corners.
    val shape = RoundedCornerShape(7.dp)
    // Order matters: shadow comes before clip so it is not cut away, and border comes after
    // background so the white stroke draws over the fill. The clip also trims the ring that is
    // pushed past the right edge in the top band.
    Column(
        modifier = modifier
            .size(width = 72.dp, height = 96.dp)
            .shadow(elevation = 8.dp, shape = shape, spotColor = SbColors.Neutral.ink.copy(alpha = 0.5f))
            .clip(shape)
            .background(SbColors.Neutral.background)
            // 白色描边
            .border(width = 2.5.dp, color = Color.White, shape = shape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 1) 上半品牌色带：淡环 + 细线 + 墨条 + 两行大标题 + 底行点阵
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(SbColors.Brand.primary),
            contentAlignment = Alignment.TopStart,
        ) {
            // 右上淡环
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = 22.dp, y = 10.dp)
                    .size(width = 58.dp, height = 40.dp)
                    .border(width = 1.5.dp, color = Color.White.copy(alpha = 0.18f), shape = RoundedCornerShape(20.dp)),
            )
            // Vertical budget at font scale 1: 5 top padding + 4 for the thin line + 8 for the ink
            // bar + 2 + 9.5 + 9.5 for the titles ends near 38dp. The dot row sits at 40–45dp of
            // the 48dp band, so larger fonts can push the titles into the dots.
            Column(
                modifier = Modifier.padding(start = 5.dp, top = 5.dp, end = 5.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 1dp 高的半透明白色细线
                Box(
                    modifier = Modifier
                        .padding(top = 3.dp)
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.45f)),
                )
                // 墨色短条
                Box(
                    modifier = Modifier
                        .padding(top = 3.dp)
                        .size(width = 30.dp, height = 5.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(POSTER_INK),
                )
                // 两行大标题；noWrap 防缩略图窄时被硬折
                Text(
                    text = "找个搭子",
                    modifier = Modifier.padding(top = 2.dp),
                    color = Color.White,
                    fontSize = 8.5.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 9.5.sp,
                    softWrap = false,
                    maxLines = 1,
                )
                // Has no top padding, so with the matching 9.5sp line height it sits directly
                // under the white first line.
                Text(
                    text = "一起动起来",
                    color = POSTER_INK,
                    fontSize = 8.5.sp,
                    fontWeight = FontWeight.Black,
                    lineHeight = 9.5.sp,
                    softWrap = false,
                    maxLines = 1,
                )
            }
            // 底行点阵
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(start = 5.dp, top = 0.dp, end = 5.dp, bottom = 3.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // 6 枚半透明白点
                repeat(6) {
                    // Six 5dp dots take 30dp of the 62dp inner width (72 minus 2×5 padding), and
                    // SpaceBetween splits the remaining 32dp into five gaps of 6.4dp.
                    Box(
                        modifier = Modifier
                            .size(5.dp)
                            .background(Color.White.copy(alpha = 0.35f), shape = CircleShape),
                    )
                }
            }
        }
        // 2) 下半白底区：示意文字行 + 左下品牌名 + 右下二维码
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(5.dp),
        ) {
            // Content area is 62×38dp after the 5dp padding. This column is 4.5 + 5×3 + 3 = 22.5dp
            // tall, so it stays above the brand name, which sits at the bottom and takes about
            // 8dp.
            Column(
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // Short heading-like bar in the secondary brand colour, above the grey text lines.
                Box(
                    modifier = Modifier
                        .size(width = 16.dp, height = 4.5.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(SbColors.Brand.secondary),
                )
                // The QR tile covers x 41–62 and y 17–38, and this bar ends at y 10.5, so its 48dp
                // width does not collide with the tile.
                Box(
                    modifier = Modifier
                        .width(48.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(LINE_DARK),
                )
                // Ends at y 16.5, just above the QR tile's top edge at 17dp, even though it
                // reaches x 48.
                Box(
                    modifier = Modifier
                        .width(48.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(LINE_DARK),
                )
                // Narrower at 36dp, so it ends before the QR tile's left edge at 41dp while
                // sitting in the tile's rows (y 19.5–22.5).
                Box(
                    modifier = Modifier
                        .width(36.dp)
                        .height(3.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(LINE_LIGHT),
                )
            }
            // 品牌名落左下
            Text(
                text = "嗒搭",
                modifier = Modifier.align(Alignment.BottomStart),
                color = SbColors.Brand.primary,
                fontSize = 7.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 8.sp,
            )
            // 右下白底二维码
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(21.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color.White)
                    .padding(2.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Gets 17×17dp, because the 2dp padding is applied after the white background and
                // leaves a white margin around it. Its null contentDescription keeps it out of
                // accessibility announcements.
                Image(
                    painter = qr, contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
