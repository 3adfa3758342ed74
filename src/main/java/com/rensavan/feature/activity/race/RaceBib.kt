/*
 * Draws the race screens' ticket-style pieces: a date block, an entry-fee stamp, a bib card, a
 * large bib and a tappable "my bib" bar. Each composable holds no state; it takes ready-made
 * strings, an amount and flags, and takes colors, sizes and text styles from RaceColors, RaceDims
 * and RaceText. Both bibs share one layering scheme: a bordered Column fills a Box, and the Pin
 * overlays and optional stamp are later children of that Box, so they are drawn on top of the
 * card. The ended flag swaps in grey colors, and in RaceBigBib it also drops the pins. RaceMineBar
 * is the only piece that reports a user action, through onClick.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.feature.activity.paid.RaceMoney

/**
 * 日期块（ended 灰化）：
 * [compact] = true 为定宽 56dp 的窄版，false 为左右 10dp 内边距的常规版。
 */
@Composable
fun RaceDateBlock(
    day: String,
    week: String,
    ended: Boolean = false,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // ended picks both colors together, so background and text always switch to their grey pair at
    // the same time.
    val bg = if (ended) RaceColors.past else RaceColors.ink
    val fg = if (ended) RaceColors.pastText else RaceColors.white
    Column(
        modifier = modifier
            .background(bg)
            .then(
                if (compact) {
                    // The compact block has a fixed width of 56dp whatever the text. The regular
                    // block below instead wraps its content and adds 10dp on each side.
                    Modifier.width(56.dp).padding(top = 7.dp, bottom = 6.dp)
                } else {
                    Modifier.padding(start = 10.dp, top = 7.dp, end = 10.dp, bottom = 6.dp)
                },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The day digits shrink from 30f to 25f in compact mode so they fit the fixed 56dp width.
        RaceLabel(day, color = fg, style = RaceText.bebas(if (compact) 25f else 30f, 0.9f))
        // 星期区固定最小高度：块高不随星期文字变化
        Box(
            Modifier.heightIn(min = with(LocalDensity.current) { 12.599999f.sp.toDp() }),
            contentAlignment = Alignment.Center,
        ) {
            // The weekday label sits inside a Box whose minimum height is converted from sp
            // through LocalDensity, so that floor scales with the user's font size.
            RaceLabel(week, color = fg, style = RaceText.mono(if (compact) 9f else 9.5f, if (compact) 0.16f else 0.18f, lh = 0.9f))
        }
    }
}

/**
 * 报名费印章：收费为 coral 底 ¥ + 金额，免费为 card 底 "免费"。
 */
@Composable
fun RacePriceStamp(
    price: Int,
    modifier: Modifier = Modifier,
) {
    // Any amount of zero or below, negatives included, takes the free branch. For example, 0 shows
    // "免费" on card color, and 120 shows a coral stamp with "¥" and RaceMoney.numShort(120).
    if (price <= 0) {
        Box(
            modifier = modifier
                .background(RaceColors.card)
                .padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The free stamp has 2dp more top and 3dp more bottom padding than the paid one, which
            // uses 8dp and 5dp around a larger bebas line.
            RaceLabel("免费", color = RaceColors.ink, style = RaceText.heavy(17f, letterEm = 0.1f, lh = 1f))
        }
    } else {
        Box(
            modifier = modifier
                .background(RaceColors.coral)
                .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            RaceLabel(
                buildAnnotatedString {
                    // Only the currency sign is forced down to 15sp. The amount keeps the 30f
                    // bebas size from the style passed below.
                    withStyle(SpanStyle(fontSize = 15.sp)) { append("¥") }
                    append(RaceMoney.numShort(price))
                },
                color = RaceColors.ink,
                style = RaceText.bebas(30f, 1f),
            )
        }
    }
}

/** 圆形钉孔：paper 底 + ink 描边。 */
@Composable
private fun Pin(diameter: Int = 7, modifier: Modifier) {
    // clip comes before background so the paper fill is circular, and the border takes the same
    // CircleShape so the ring follows that edge. modifier has no default, so every caller must
    // supply the alignment and offset.
    Box(
        modifier
            .size(diameter.dp)
            .clip(CircleShape)
            .background(RaceColors.paper)
            .border(RaceDims.stroke, RaceColors.ink, CircleShape),
    )
}

/** 参赛号卡：顶 coral 标签条 + 金额大数 + 费用包含清单 + 状态脚 + 四角钉孔。 */
@Composable
fun RaceBib(
    price: Int,
    raceNo: String,
    inclusions: List<String>,
    footLeft: String,
    footRight: String,
    modifier: Modifier = Modifier,
) {
    // Padding is applied before fillMaxWidth, so the card is inset by the page margin and 24dp
    // from the top. The Pins below align to this padded area, which is the card's own edge.
    Box(
        modifier
            .padding(start = RaceDims.page, top = 24.dp, end = RaceDims.page)
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Background and border are drawn first, then padding(stroke) insets every row by the
        // border width, so the coral strip never paints over the ink outline.
        Column(
            Modifier
                .fillMaxWidth()
                .background(RaceColors.card)
                .border(RaceDims.stroke, RaceColors.ink)
                .padding(RaceDims.stroke),
        ) {
            // 顶 coral 标签条（报名费 / NO.）
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(RaceColors.coral)
                    .padding(horizontal = 14.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // With SpaceBetween, the fixed label hugs the left and raceNo hugs the right,
                // however long raceNo is.
                RaceLabel("报名费 ENTRY FEE", color = RaceColors.ink, style = RaceText.mono(10.5f, 0.16f).copy(fontWeight = FontWeight.Bold))
                RaceLabel(raceNo, color = RaceColors.ink, style = RaceText.mono(10.5f, 0.16f).copy(fontWeight = FontWeight.Bold))
            }
            // 底面板：¥ 额度 + 包含清单
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // mergeDescendants makes the "¥" and the amount read as one accessibility node
                // rather than two separate texts.
                Row(
                    Modifier.semantics(mergeDescendants = true) {},
                    verticalAlignment = Alignment.Top,
                ) {
                    RaceLabel("¥", Modifier.padding(end = 2.dp), color = RaceColors.ink, style = RaceText.bebas(40f, 1.3f, -0.01f))
                    // The amount is formatted by RaceMoney.numShort, the same call RacePriceStamp
                    // uses, so both show one format for one price.
                    RaceLabel(RaceMoney.numShort(price), color = RaceColors.ink, style = RaceText.bebas(92f, 0.82f, -0.01f))
                }
                // With no inclusions, the dashed divider and its column are left out completely,
                // and the amount stands alone in the panel.
                if (inclusions.isNotEmpty()) {
                    // weight(1f) gives the list all width left beside the amount. The 1dp padding
                    // sits after dashedStart, so the text starts 15dp in from the edge where that
                    // modifier draws.
                    Column(
                        Modifier
                            .weight(1f)
                            .dashedStart()
                            .padding(start = 1.dp)
                            .padding(start = 14.dp),
                    ) {
                        RaceLabel("费用包含", Modifier.padding(bottom = 3.dp), color = RaceColors.mute, style = RaceText.mono(11f, 0.14f, lh = 1.55f))
                        inclusions.forEach { RaceLabel(it, color = RaceColors.ink, style = RaceText.sans(12.5f, lh = 1.55f)) }
                    }
                }
            }
            // 状态脚（虚线上沿）
            Row(
                Modifier
                    .fillMaxWidth()
                    .dashedTop()
                    .padding(top = 1.dp)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // footLeft and footRight are pushed to opposite ends by SpaceBetween. Long texts
                // are not truncated here.
                RaceLabel(footLeft, color = RaceColors.mute, style = RaceText.sans(11.5f))
                RaceLabel(footRight, color = RaceColors.mute, style = RaceText.sans(11.5f))
            }
        }
        // 四角钉孔
        Pin(modifier = Modifier.align(Alignment.TopStart).offset(6.dp + RaceDims.stroke, 36.dp + RaceDims.stroke))
        // End-aligned pins use negative x offsets, moving them inward from the right edge by the
        // same 6dp plus one stroke width as the left pins.
        Pin(modifier = Modifier.align(Alignment.TopEnd).offset((-(6.dp + RaceDims.stroke)), 36.dp + RaceDims.stroke))
        // The bottom pins sit 42dp plus one stroke above the card's bottom edge. The top pins sit
        // 36dp plus one stroke below its top.
        Pin(modifier = Modifier.align(Alignment.BottomStart).offset(6.dp + RaceDims.stroke, (-(42.dp + RaceDims.stroke))))
        Pin(modifier = Modifier.align(Alignment.BottomEnd).offset((-(6.dp + RaceDims.stroke)), (-(42.dp + RaceDims.stroke))))
    }
}

/** 大号参赛号：厚墨框 + 日期横幅 + 超大赛号 + 组别 + 四角钉孔；已结束灰化无钉。 */
@Composable
fun RaceBigBib(
    title: String,
    dateLine: String,
    no: String,
    name: String,
    startLine: String,
    footLeft: String,
    footRight: String,
    ended: Boolean,
    stamp: String? = null,
) {
    Box(
        Modifier.fillMaxWidth().padding(top = 18.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Same scheme as RaceBib, but with the heavy border width: padding(heavy) keeps the banner
        // and rows inside the thick frame.
        Column(
            Modifier
                .fillMaxWidth()
                .background(RaceColors.bib)
                .border(RaceDims.heavy, RaceColors.ink)
                .padding(RaceDims.heavy),
        ) {
            // 顶日期横幅（墨下沿；ended 灰）
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(if (ended) RaceColors.refundLo else RaceColors.coral)
                    .lineBottom(RaceDims.heavy, RaceColors.ink)
                    .padding(bottom = RaceDims.heavy)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The title is weighted and dateLine is not, so Row measures the date first at its
                // full single-line width. The title takes what is left and is cut with an
                // ellipsis.
                RaceLabel(title, Modifier.weight(1f), color = RaceColors.ink, overflow = TextOverflow.Ellipsis, maxLines = 1, style = RaceText.mono(10.5f, 0.14f).copy(fontWeight = FontWeight.Bold))
                RaceLabel(dateLine, Modifier.padding(start = 8.dp), color = RaceColors.ink, style = RaceText.mono(10.5f, 0.14f).copy(fontWeight = FontWeight.Bold), softWrap = false, maxLines = 1)
            }
            // 超大赛号（单行，外框定高）
            Box(
                Modifier.fillMaxWidth().padding(top = 22.dp, bottom = 10.dp).height(BigBibMetrics.noLineHeight().dp),
                contentAlignment = Alignment.Center,
            ) {
                // 行高交由外框 noLineHeight 决定，文字样式不再带行高设定
                RaceLabel(
                    no,
                    Modifier.fillMaxWidth().wrapContentHeight(Alignment.CenterVertically, unbounded = true),
                    color = if (ended) RaceColors.grayNo else RaceColors.ink,
                    style = RaceText.bebas(158f, 0.78f, -0.01f).copy(lineHeight = TextUnit.Unspecified, lineHeightStyle = null),
                    textAlign = TextAlign.Center,
                    softWrap = false,
                    maxLines = 1,
                )
            }
            // 组别 + 赛程
            Row(
                Modifier
                    .fillMaxWidth()
                    .dashedTop(RaceColors.ink, RaceDims.stroke)
                    .padding(top = RaceDims.stroke)
                    .padding(horizontal = 14.dp, vertical = 9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both labels use alignByBaseline, so the bold sans name and the mono start line
                // share one baseline despite the Row's Top alignment. The name is capped at 160dp,
                // and startLine fills the rest, right-aligned.
                RaceLabel(name, Modifier.widthIn(max = 160.dp).alignByBaseline(), color = RaceColors.ink, overflow = TextOverflow.Ellipsis, maxLines = 1, style = RaceText.sans(13f, FontWeight.ExtraBold))
                RaceLabel(startLine, Modifier.weight(1f).padding(start = 12.dp).alignByBaseline(), color = RaceColors.mute, style = RaceText.mono(10.5f, 0.06f), textAlign = TextAlign.End, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            // 状态脚
            Row(
                Modifier
                    .fillMaxWidth()
                    .lineTop()
                    .padding(top = 1.dp)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The foot uses mono 10f text here, while RaceBib's foot uses sans 11.5f. The
                // left/right split is the same.
                RaceLabel(footLeft, color = RaceColors.mute, style = RaceText.mono(10f, 0.08f))
                RaceLabel(footRight, color = RaceColors.mute, style = RaceText.mono(10f, 0.08f))
            }
        }
        // The pins are drawn only for active bibs. They are 8dp across, set 7dp plus the heavy
        // width in from the sides, 42dp below the top and 72dp above the bottom.
        if (!ended) {
            // 四角钉孔（结束后不显示）
            val heavy = RaceDims.heavy
            Pin(8, Modifier.align(Alignment.TopStart).offset(7.dp + heavy, 42.dp + heavy))
            Pin(8, Modifier.align(Alignment.TopEnd).offset((-(7.dp + heavy)), 42.dp + heavy))
            Pin(8, Modifier.align(Alignment.BottomStart).offset(7.dp + heavy, (-(72.dp + heavy))))
            Pin(8, Modifier.align(Alignment.BottomEnd).offset((-(7.dp + heavy)), (-(72.dp + heavy))))
        }
        // 印章：斜置的 coral 描边戳
        stamp?.let {
            // Modifier order matters here. Offset places the box 16dp in from the right and 66dp
            // down. rotate(-11f) comes before background and border, so the translucent fill, the
            // 3dp coral frame and the text all tilt together.
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-16).dp, y = 66.dp)
                    .rotate(-11f)
                    .background(RaceColors.paper.copy(alpha = 0.75f))
                    .border(3.dp, RaceColors.coral)
                    .padding(3.dp)
                    .padding(start = 16.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                RaceLabel(it, color = RaceColors.coral, style = RaceText.heavy(22f, 0.24f))
            }
        }
    }
}

/** 「我的参赛号」条：ink 底，coral 赛号 + 标题 / 副标题 + 右箭头，整条可点。 */
@Composable
fun RaceMineBar(no: String, title: String, sub: String, onClick: () -> Unit) {
    // The outer padding comes before background and clickable, so the page margin and 16dp top gap
    // are neither painted nor tappable. The inner 14dp/10dp padding comes after, so it is part of
    // the ink tap target.
    Row(
        Modifier
            .padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page)
            .fillMaxWidth()
            .background(RaceColors.ink)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RaceLabel(no, color = RaceColors.coral, style = RaceText.bebas(38f, 0.85f))
        // weight(1f) lets the title and sub column take all width between the number and the
        // arrow.
        Column(Modifier.weight(1f)) {
            RaceLabel(title, color = RaceColors.white, style = RaceText.sans(14f, FontWeight.Bold))
            RaceLabel(sub, color = RaceColors.onInk70, style = RaceText.sans(11.5f, lh = 1.5f))
        }
        // The chevron has a null content description, so accessibility services skip it. The Row's
        // Button role and text carry the meaning.
        Icon(RaceIcons.chev, null, Modifier.size(20.dp), tint = RaceColors.white)
    }
}
