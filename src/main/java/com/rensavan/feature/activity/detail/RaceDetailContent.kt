/*
 * Renders the body of an activity detail page from one RaceDetailModel. It stacks, in fixed order,
 * a cover carousel, the title and organizer row, an optional registration bar and reminder, an
 * info grid, a fee bib, a refund timeline, a route block, and an intro section that ends with a
 * registrant footer. Each optional part is shown or hidden by tests on the model's fields, so the
 * model alone decides the layout. Caller callbacks are passed straight to the tappable pieces. The
 * route block is drawn by the private raceRouteDetail, and a small standalone "official" badge is
 * defined alongside.
 */
package com.rensavan.feature.activity.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceBib
import com.rensavan.feature.activity.race.RaceCarousel
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceFaces
import com.rensavan.feature.activity.race.RaceInfoCell
import com.rensavan.feature.activity.race.RaceInfoGrid
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceMineBar
import com.rensavan.feature.activity.race.RaceNowLine
import com.rensavan.feature.activity.race.RaceRefundBar
import com.rensavan.feature.activity.race.RaceRefundTicks
import com.rensavan.feature.activity.race.RaceRichText
import com.rensavan.feature.activity.race.RaceSection
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.LocalRaceFonts
import com.rensavan.feature.activity.race.raceShape
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import com.rensavan.feature.activity.race.RaceRouteMap
import com.rensavan.feature.activity.list.kmLabel
import com.rensavan.feature.route.list.difficultyLabel
import com.rensavan.feature.route.api.dto.RouteSummaryDto

/**
 * 活动详情正文：横幅 → 标题与发起人 → 我的报名条 / 提醒 → 信息格 →
 * 报名费 → 退款规则 → 路线 → 活动详情与报名人底栏。
 */
@Composable
internal fun RaceDetailContent(
    m: RaceDetailModel,
    carouselHeight: Int = 486,
    onCarouselClick: () -> Unit,
    onCarouselLongClick: (() -> Unit)?,
    onPolicyClick: () -> Unit = {},
    onRouteClick: () -> Unit = {},
    onRegistrantsClick: () -> Unit = {},
    onFooterClick: () -> Unit = {},
    routeExpanded: Boolean = true,
) {
    // The outer column only stacks sections; each section below outside the header column adds its
    // own horizontal page padding.
    Column(Modifier.fillMaxWidth()) {
        // onCarouselClick fills the carousel's back slot and onCarouselLongClick fills its share
        // slot, so a null long-click callback passes a null share handler; carouselHeight is an
        // Int converted to dp, 486 by default.
        RaceCarousel(
            urls = m.coverUrls,
            height = carouselHeight.dp,
            onBack = onCarouselClick,
            onShare = onCarouselLongClick,
            // 已报名时不给横幅输出共享元素 key
            badge = if (m.mine == null) m.heroTag else null
        )
        // The header column holds the kick, title and organizer row; the mine bar, reminder and
        // grid sit outside it and do not inherit its 20dp top or page padding.
        Column(Modifier.padding(start = RaceDims.page, top = 20.dp, end = RaceDims.page)) {
            RaceKick(m.kick)
            // 主标题 + 可选的珊瑚色后缀，中间用行内占位留一点间隙
            val titleText = buildAnnotatedString {
                append(m.titleMain)
                // With a null titleSuffix only titleMain is appended and no "gap" placeholder is
                // emitted, so the inlineContent entry below simply goes unused.
                m.titleSuffix?.let { suffix ->
                    appendInlineContent("gap", " ")
                    // The suffix is set at 52sp in the bebas font, much larger than the 34sp heavy
                    // base style, and the small negative baseline shift moves it slightly downward
                    // relative to the main title.
                    withStyle(
                        SpanStyle(
                            color = RaceColors.coral,
                            fontSize = 52.sp,
                            fontFamily = LocalRaceFonts.current.bebas,
                            fontWeight = FontWeight.Normal,
                            baselineShift = BaselineShift(-0.03846154f),
                            letterSpacing = 0f.sp
                        )
                    ) { append(suffix) }
                }
            }
            // The "gap" key must match the id given to appendInlineContent; the placeholder is 2sp
            // wide and 1sp tall, centered, and its content lambda draws nothing, so it only
            // reserves space.
            RaceLabel(
                text = titleText,
                modifier = Modifier.padding(top = 8.dp),
                style = RaceText.heavy(34f, letterEm = -0.035f, lh = 1.04f),
                color = RaceColors.ink,
                inlineContent = mapOf(
                    "gap" to InlineTextContent(
                        Placeholder(2.sp, 1.sp, PlaceholderVerticalAlign.Center)
                    ) { }
                )
            )
            Row(
                modifier = Modifier.padding(top = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(9.dp)
            ) {
                RaceAvatar(
                    avatarUrl = m.leaderAvatar,
                    nickname = m.leaderNickname,
                    seed = m.leaderUid,
                    size = 30.dp,
                    fontSize = 13f
                )
                // Unweighted children such as the badge and stats are measured first, so they keep
                // their width and the nickname, weighted without fill, gets what remains and
                // ellipsizes instead of pushing them off the row.
                RaceLabel(
                    text = m.leaderNickname,
                    modifier = Modifier.weight(1f, fill = false),
                    style = RaceText.sans(13f, FontWeight.Bold),
                    color = RaceColors.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                m.leaderBadge?.let { badge ->
                    RaceLabel(
                        text = badge,
                        modifier = Modifier
                            .background(RaceColors.ink, raceShape)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        style = RaceText.sans(11f, FontWeight.Bold),
                        color = RaceColors.white
                    )
                }
                m.leaderStats?.let { stats ->
                    RaceLabel(
                        text = stats,
                        style = RaceText.sans(13f),
                        color = RaceColors.mute,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
        // 我的报名条（仅已报名时显示）
        m.mine?.let { (line, sub, tag) ->
            RaceMineBar(line, sub, tag, onRegistrantsClick)
        }
        // Shown only for a non-null reminder; it carries its own page padding and 10dp top gap
        // because it sits outside the header column.
        m.reminder?.let { line ->
            RaceLabel(
                text = line,
                style = RaceText.sans(11.5f),
                color = RaceColors.mute,
                modifier = Modifier.padding(start = RaceDims.page, top = 10.dp, end = RaceDims.page)
            )
        }
        // 信息格：日期、地点、名额，有路线时再加一格路线
        RaceInfoGrid(buildList {
            // Cells are handed to the grid as composable lambdas in a list, so the grid always
            // gets the date, place and spots cells and a fourth cell only when routeBig is
            // non-null.
            add { RaceInfoCell("日期 DATE", m.dateBig, m.dateUnit, note = m.dateSub) }
            // A null place falls back to the fixed text "集合地点待定", and the map action label appears
            // only when hasMap is true.
            add { RaceInfoCell("在哪 WHERE", tag = m.place ?: "集合地点待定", action = if (m.hasMap) "查看地图 →" else null, onAction = onPolicyClick) }
            add { RaceInfoCell("名额 SPOTS", m.spotsBig, m.spotsUnit, true, progress = m.spotsProgress) }
            // The route cell always uses the fixed unit "KM" with routeBig as its value.
            m.routeBig?.let { add { RaceInfoCell("路线 ROUTE", it, "KM", note = m.routeSub) } }
        })
        // 免费活动（feeFen 为 0）不显示号码簿
        if (m.feeFen > 0) RaceBib(
            price = m.feeFen,
            raceNo = m.raceNo,
            inclusions = m.inclusions,
            footLeft = "每人 · 支付宝支付",
            footRight = "活动结束后结算给发起人"
        )
        // 退款时间线
        if (m.policy != null && m.refundNow != null) {
            // Entered only when both policy and refundNow are non-null; the now line, refund bar
            // and ticks come first, followed by the fixed explanatory text.
            RaceSection("退款规则", "发起人设定") {
                RaceNowLine(m.refundNow)
                RaceRefundBar(m.policy)
                RaceRefundTicks(m.ticks)
                RaceLabel(
                    text = buildAnnotatedString {
                        // Bold ink spans mark the two key conditions inside otherwise muted text,
                        // and the "\n" in the last append forces the refund note onto a second
                        // line.
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = RaceColors.ink)) { append("发起人取消活动") }
                        append("：全额退给所有人 · ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = RaceColors.ink)) { append("活动开始后") }
                        append("：不能退\n退款原路回到支付宝，一般 1–3 个工作日到账")
                    },
                    style = RaceText.sans(12f, lh = 1.8f),
                    color = RaceColors.mute,
                    modifier = Modifier.padding(top = 12.dp)
                )
            }
        }
        // 路线
        m.route?.let { ann ->
            RaceSection(
                title = "路线",
                kicker = if (ann.featured) "官方路线库" else "发起人的路线"
            ) {
                // raceRouteDetail is a ColumnScope extension, so it can run inside RaceSection's
                // content lambda; routeExpanded is forwarded as the map's fullRoute flag.
                raceRouteDetail(onRouteClick, ann, routeExpanded)
            }
        }
        // 报名人底栏：头像 + 报名人数，点整条触发 onFooterClick
        val footer: @Composable ColumnScope.() -> Unit = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onFooterClick)
                    .padding(top = 16.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Avatars sit at the start and the signup count at the end because the row uses
                // SpaceBetween; the whole row is one click target for onFooterClick.
                RaceFaces(m.faces, size = 30.dp)
                RaceKick(m.signupCountText)
            }
        }
        // 没有介绍时只显示底栏，否则放进「活动详情」区块
        if (m.blocks.isNullOrEmpty() && m.plainIntro.isNullOrBlank()) {
            // With no intro the footer still renders, but with page padding applied directly since
            // no section wraps it.
            Column(Modifier.padding(horizontal = RaceDims.page)) { footer() }
        } else {
            // The kicker "图文" appears only for non-empty blocks; for example, blocks = emptyList()
            // with plainIntro = "Hi" gives a section with no kicker and a plain label.
            RaceSection(
                title = "活动详情",
                kicker = if (!m.blocks.isNullOrEmpty()) "图文" else null
            ) {
                if (!m.blocks.isNullOrEmpty()) {
                    RaceRichText(m.blocks)
                } else {
                    // This branch is reached only when blocks are null or empty, which by the
                    // outer test means plainIntro is not blank, so the "" fallback only satisfies
                    // the nullable type.
                    RaceLabel(
                        text = m.plainIntro ?: "",
                        style = RaceText.sans(15f, lh = 1.8f),
                        color = RaceColors.body
                    )
                }
                // The footer comes after the intro content inside the same section, so it shares
                // the section's padding.
                footer()
            }
        }
    }
}

/** 「官方」小标签（绿底白字）。 */
@Composable
fun RaceOfficialTag(modifier: Modifier = Modifier) {
    // The caller's modifier is applied before the green background and padding, so anything it
    // adds wraps outside the badge.
    RaceLabel(
        text = "官方",
        modifier = modifier
            .background(RaceColors.green, raceShape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = RaceText.sans(10.5f, FontWeight.Bold),
        color = RaceColors.white
    )
}

/** 路线区块：可点的路线地图（16:10）+ 名称与距离 / 难度 / 城市，点整块进路线详情。 */
@Composable
private fun ColumnScope.raceRouteDetail(onClick: () -> Unit, route: RouteSummaryDto, expanded: Boolean) {
    // The whole column is clickable, so taps on the map, the name row or the meta line all invoke
    // onClick.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        // A null previewPath becomes an empty list; the 16:10 ratio derives height from width
        // (320dp wide gives 200dp tall), and padding by the stroke width after the border keeps
        // the map inside the drawn border.
        RaceRouteMap(
            routeId = route.id,
            previewPath = route.previewPath ?: emptyList(),
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 10f).border(RaceDims.stroke, RaceColors.ink).padding(RaceDims.stroke),
            fullRoute = expanded,
        )
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The name takes the remaining width and ellipsizes to one line, so the "查看路线 →" link
            // always stays visible at the end.
            RaceLabel(route.name, Modifier.weight(1f), color = RaceColors.ink, style = RaceText.heavy(15f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            RaceLabel("查看路线 →", color = RaceColors.coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
        }
        // Any null part is dropped before joining with " · "; if distance and city are present but
        // difficulty is null, only those two appear, and if all three are null the line is empty.
        RaceLabel(
            listOfNotNull(kmLabel(route.distanceM), difficultyLabel(route.difficulty), route.city).joinToString(" · "),
            Modifier.padding(top = 3.dp),
            color = RaceColors.mute,
            style = RaceText.mono(10.5f, 0.03f),
        )
    }
}
