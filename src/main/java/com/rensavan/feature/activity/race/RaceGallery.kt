/*
 * Builds a screen that shows the race feature's components one after another, filled with fixed
 * sample values, plus a helper that makes a closed wavy loop of coordinate pairs for the route
 * map. RaceTheme wraps everything, the top bar stays fixed, and the column under it scrolls. The
 * refund section draws one RefundPolicy in several ways, so the bar, the ticks and the marker all
 * read the same policy.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.paid.RefundPolicy
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun RaceGallery(onBack: () -> Unit) {
    RaceTheme {
        Column(
            Modifier.fillMaxSize().background(RaceColors.paper),
        ) {
            RaceTopBar(title = "A 组件对照", onBack = onBack)
            // weight(1f) gives this column only the height left under the top bar, so only this
            // part scrolls and the top bar stays in place.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {

                // ── 轮播 ─────────────────────────────────────
                RaceCarousel(initials = listOf("", "", "", ""), height = 486.dp, null, null, kicker = "RUN · 路跑")

                Column(Modifier.padding(start = RaceDims.page, top = 18.dp, end = RaceDims.page)) {
                    RaceKick("NO.1018 · 南京 · 玄武区 · 招募中", color = RaceColors.coral)
                    RaceLabel(
                        "玄武湖\n环湖夜跑",
                        modifier = Modifier.padding(top = 8.dp),
                        color = RaceColors.ink,
                        style = RaceText.heavy(34f, lineHeight = 1.04f),
                    )
                }

                // ── 四格信息 ────────────────────────────────────
                RaceInfoGrid(listOf({ }, { }, { }, { }))

                // ── 报名票据 ─────────────────────────────────
                RaceBib(
                    price = 3900,
                    bibNo = "NO.1018",
                    perks = listOf("香蕉 + 电解质补给", "荧光手环一个", "终点合影跟拍"),
                    payMethod = "每人 · 支付宝支付",
                    settleText = "活动结束后结算给发起人",
                )

                // ── 退款规则 ─────────────────────────────────
                val policy = RefundPolicy.STANDARD
                // The bar, the ticks and the marker below all take the same policy value, so they
                // show the same refund rules.
                RaceSection("退款规则", kicker = "发起人设定") {
                    RaceNowLine("现在取消可全额退")
                    RaceRefundBar(policy)
                    RaceRefundTicks(RefundBarModel.ticks(policy, "开跑", nowBefore = true))
                    RaceLabel(
                        "发起人取消活动：全额退给所有人 · 活动开始后：不能退\n退款原路回到支付宝，一般 1–3 个工作日到账",
                        modifier = Modifier.padding(top = 10.dp),
                        color = RaceColors.text2,
                        style = RaceText.sans(12f, lineHeight = 1.8f),
                    )
                    // The marker's fraction is worked out for segment 2, the same segment the next
                    // bar picks out with seg = 2.
                    RaceHereMarker(fraction = hereFraction(policy, 2))
                    RaceRefundBar(policy, seg = 2)
                    Spacer(Modifier.height(16.dp))
                    RaceRefundBar(policy, segW = 30.dp, barH = 16f, noop = true)
                }

                // 路线
                RaceSection("路线", kicker = "官方路线库") { RaceMiniMap(lakeLoop()) }

                // 活动详情（图文）
                RaceSection("活动详情", kicker = "图文") { RaceRichDoc(StubRichDoc) }

                // 列表卡
                RaceSection("列表卡 / 结果页", kicker = "DATE · STAMP · BIB") { RaceFilmStrip() }

                // Leaves space below the last section at the end of the scroll.
                Spacer(Modifier.height(48.dp))
            }



        }

    }
}

// 49 points (first and last coincide) of a wavy closed loop around a lake
private fun lakeLoop(): List<List<Double>> =
    (0..48).map { i ->
        val t = 2 * Math.PI * i / 48
        // The radius swings 12% either way, with five bumps per turn: when sin(5t) = 1, r = 1.12.
        val r = 1 + 0.12 * sin(5 * t)
        // At i = 0, t is 0 and r is 1, which gives [32.0750, 118.8150]. At i = 48, t is 2π, which
        // gives the same point again and closes the loop.
        listOf(32.0750 + 0.012 * sin(t) * r, 118.7950 + 0.020 * cos(t) * r)
    }
