package com.rensavan.feature.activity.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.Inks
import com.rensavan.feature.activity.race.RaceBottomBar
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceIcon
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.raceFrame
import kotlinx.coroutines.delay
import kotlin.math.max

// ── Bottom bar ──────────────────────────────────────────────
// Bottom bar of the activity detail screen; its content depends on the
// call-to-action state of the signup.
@Composable
private fun DetailBottomBar(
    cta: DetailCta,
    feeFen: Int,
    holdExpiresAt: Long?,
    closedMore: Boolean,
    modifier: Modifier,
    onJoin: () -> Unit,
    onPrimary: (Primary) -> Unit,
    onMore: () -> Unit,
) = RaceBottomBar(modifier) {
    when (cta) {
        is DetailCta.Join -> {
            Column(verticalArrangement = Arrangement.Top) {
                // Only a positive fee shows a price and the pay label; zero or a negative fee is
                // shown as free.
                if (feeFen > 0) {
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // Both labels align by baseline so the large price and the small "/ 人"
                        // share one text line despite different sizes.
                        RaceLabel(
                            RaceMoney.yuan(feeFen),
                            Modifier.alignByBaseline(),
                            color = RaceColors.white,
                            style = RaceText.bebas(40f, 0.9f),
                        )
                        RaceLabel(
                            "/ 人",
                            Modifier.alignByBaseline(),
                            color = RaceColors.onInk70,
                            style = RaceText.sans(12f),
                        )
                    }
                } else {
                    RaceLabel("免费", style = RaceText.heavy(22f), color = RaceColors.white)
                }
                // Remaining spots are shown when known; a null spotsLeft falls back to the signup
                // count.
                RaceKick(
                    text = cta.spotsLeft?.let { "剩 $it 个名额" } ?: "已有 ${cta.signupCount} 人报名",
                    color = RaceColors.coral,
                    letterSpacingEm = 0.12f,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
            RaceButton(
                if (feeFen > 0) "报名并支付" else "立即报名",
                onClick = onJoin,
                letterSpacingEm = 0.04f,
                fullWidth = false,
                corner = 26.dp,
            )
        }

        DetailCta.Full -> {
            CtaLeft("已满员", null)
            // Disabled with a no-op click; it only tells the user the activity is full.
            RaceButton(
                "已满员",
                style = RaceButtonStyle.GhostOnInk,
                onClick = {},
                letterSpacingEm = 0.04f,
                enabled = false,
                fullWidth = false,
                corner = 26.dp,
            )
        }

        is DetailCta.ResumePay -> {
            Column(verticalArrangement = Arrangement.Top) {
                RaceLabel("待付款", style = RaceText.heavy(15f), color = RaceColors.white)
                // A missing expiry becomes 0L, which clamps to zero and shows 00:00 straight away.
                ResumeCountdown(holdExpiresAt ?: 0L)
            }
            RaceButton("继续支付", onClick = onJoin, letterSpacingEm = 0.04f, fullWidth = false, corner = 26.dp)
        }

        is DetailCta.Pending -> {
            CtaLeft("待审核", cta.paidFen?.let { "已付 ${RaceMoney.yuan(it)}" })
            MoreSquare(onMore)
        }

        is DetailCta.Joined -> {
            // With neither bib number nor paid amount the joined text is empty and becomes null,
            // so CtaLeft draws no detail line.
            CtaLeft(
                "已报名",
                listOfNotNull(cta.bibNo?.let { "NO." + bibLabel(it) }, cta.paidFen?.let { "已付 ${RaceMoney.yuan(it)}" })
                    .joinToString(" · ").ifEmpty { null },
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Only the CHAT action gets a leading icon.
                RaceButton(
                    cta.primary.label,
                    leading = if (cta.primary == Primary.CHAT) RaceIcons.chat else null,
                    onClick = { onPrimary(cta.primary) },
                    fontSize = 15f,
                    letterSpacingEm = 0.04f,
                    fullWidth = false,
                    corner = 20.dp,
                )
                MoreSquare(onMore)
            }
        }

        is DetailCta.Leader -> {
            CtaLeft("你发起的", cta.summary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                RaceButton(
                    cta.primary.label,
                    onClick = { onPrimary(cta.primary) },
                    fontSize = 15f,
                    letterSpacingEm = 0.04f,
                    fullWidth = false,
                    corner = 20.dp,
                )
                MoreSquare(onMore)
            }
        }

        is DetailCta.Closed -> {
            CtaLeft(cta.label, null)
            // The Closed state shows the more-actions entry only when closedMore is set.
            if (closedMore)
                MoreSquare(onMore)
        }
    }
}

@Composable
private fun ResumeCountdown(millis: Long) {
    // Seeded with the current remaining time so the first frame already shows the right value,
    // before the effect's first tick.
    var remaining by remember { mutableStateOf(max(0L, millis - System.currentTimeMillis())) }
    // Keyed on the expiry, so a new hold deadline restarts the loop; the loop ends once remaining
    // reaches zero, and the display then stays at 00:00.
    LaunchedEffect(millis) {
        while (true) {
            remaining = max(0L, millis - System.currentTimeMillis())
            if (remaining <= 0L) break
            delay(1_000)
        }
    }
    // Minutes are not wrapped at 60: 3,725,000 ms shows as 62:05.
    val m = (remaining / 60_000).toInt()
    val s = ((remaining / 1_000) % 60).toInt()
    RaceKick("座位保留 %02d:%02d".format(m, s), color = RaceColors.coral, letterSpacingEm = 0.12f)
}

@Composable
private fun CtaLeft(label: String, detail: String?) {
    Column(verticalArrangement = Arrangement.Top) {
        RaceLabel(label, style = RaceText.heavy(15f), color = RaceColors.white)
        // A null detail leaves just the single label.
        if (detail != null)
            RaceKick(detail, color = RaceColors.onInk70, letterSpacingEm = 0.1f)
    }
}

@Composable
private fun MoreSquare(onClick: () -> Unit) {
    // 「更多操作」入口
    Box(
        Modifier.size(52.dp).raceFrame(Inks.Rule, fill = Color.Transparent, radius = 26.dp).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        RaceIcon(RaceIcons.more, 18.dp, Inks.White)
    }
}
