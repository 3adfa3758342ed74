/*
 * Renders the organizer's signup management list from the view model's UI state. The list shows
 * pending signups to review and the confirmed participants below them. SignupManageScreen collects
 * `model.ui`, asks for a load on entry, and shows only a loading item until the state reports
 * `loaded`. After that it builds a summary band, the pending cards with a fee note, and the
 * confirmed rows. Accept and reject taps call `model.review` with the signup's uid and a boolean
 * verdict. Row taps navigate to a `profile/view/<uid>` route. SumCell, PendingCard, VerifiedTag
 * and pendingPaidLine are the building blocks; pendingPaidLine turns a SignupItemDto's payment
 * fields into the card's meta line.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.feature.activity.api.dto.SignupItemDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.race.lineTop
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Passed as `startPadding` to all three summary cells, so they share one inset: RaceDims.hairline
 * plus a fixed 10.dp.
 */
internal val CELL_START: Dp = RaceDims.hairline + 10.dp

/**
 * Signup management for the organizer: pending signups to approve or reject,
 * followed by the confirmed participants.
 */
@Composable
fun SignupManageScreen(
    nav: NavController,
    activityId: String,
    model: SignupManageViewModel = koinViewModel { parametersOf(activityId) },
) {
    // The State object is kept alongside the delegated `s` because SignupLoadingItem receives
    // `uiState` itself; `s` is the value read during this composition.
    val uiState = model.ui.collectAsState()
    val s by uiState
    // The load request runs through LoadOnEnterEffect; until the state reports `loaded`, the list
    // below holds nothing but the loading item.
    LoadOnEnterEffect { model.load() }

    RaceTheme {
        Column(Modifier.fillMaxSize().background(RaceColors.paper)) {
            RaceTopBar("报名管理", onLeft = { nav.popBackStackSafely() })
            val activity = s.activity

            LazyColumn(Modifier.weight(1f)) {
                // An error is shown only after loading has finished, and it appears above the
                // summary band instead of replacing the rest of the list.
                if (s.loaded) {
                    val error = s.error
                    if (error != null) item { SignupLabelItem(error) }
                }
                if (!s.loaded) {
                    item {
                        SignupLoadingItem(model, uiState)
                    }
                    // Returning from the LazyColumn builder skips every later section, so an
                    // unloaded state never renders the summary, pending or confirmed items.
                    return@LazyColumn
                }

                // Summary band of the activity.
                item {
                    Row(
                        Modifier
                            .padding(start = RaceDims.page, top = RaceDims.page, end = RaceDims.page)
                            .fillMaxWidth(),
                    ) {
                        // A null activity makes the signup count read 0. The pending cell turns
                        // coral only when at least one signup awaits review; its number comes from
                        // the local pending list, not from the activity.
                        SumCell("${activity?.signupCount ?: 0}", "报名", false, Modifier.weight(1f), CELL_START)
                        SumCell("${s.pending.size}", "待审", s.pending.isNotEmpty(), Modifier.weight(1f), CELL_START)
                        // A missing activity or fee is formatted as a fee of 0 fen.
                        SumCell(RaceMoney.yuan(activity?.feeFen ?: 0), "费用", false, Modifier.weight(1f), CELL_START)
                    }
                }

                // The pending header, cards and fee note are emitted only when the pending list is
                // non-empty.
                if (s.pending.isNotEmpty()) {
                    item {
                        // The header's suffix follows the fee: a feeFen of 0 or a missing activity
                        // gives "点通过即确认", while any positive fee gives "审完即刻收费". For example, two
                        // pending signups on a free activity read "有2条待审 · 点通过即确认".
                        RaceLabel(
                            "有${s.pending.size}条待审 · " +
                                if ((activity?.feeFen ?: 0) > 0) "审完即刻收费" else "点通过即确认",
                            modifier = Modifier.padding(start = RaceDims.page, top = RaceDims.page, end = RaceDims.page),
                            style = RaceText.mono(9.5f, letterEm = 1.1f / 9.5f),
                            color = RaceColors.mute,
                            maxLines = 1,
                            overflow = TextOverflow.Clip,
                        )
                    }
                    // LazyColumn keys must be unique across the whole list. The "p-" and "c-"
                    // prefixes keep a uid's pending card and confirmed row distinct, so a signup
                    // moving between the sections becomes a new item. Only the first card gets the
                    // page-sized top gap; the rest use 10.dp.
                    itemsIndexed(s.pending, key = { _, it -> "p-${it.uid}" }) { i, item ->
                        val topPx = if (i == 0) RaceDims.page else 10.dp
                        // Every card is disabled at once when the activity status is "CANCELLED"
                        // or when `busyUid` is set, so no second review can be started from here
                        // while one is marked busy.
                        PendingCard(
                            dto = item,
                            topPadding = topPx,
                            disabled = s.activity?.status == "CANCELLED" || s.busyUid != null,
                            onReject = { model.review(item.uid, false) },
                            onAccept = { model.review(item.uid, true) },
                            onClick = { nav.navigateSafely("profile/view/${item.uid}") },
                        )
                    }
                    // Fee notice only for paid activities.
                    if ((activity?.feeFen ?: 0) > 0) item(content = signupManageRejectNote)
                }

                item {
                    val n = s.confirmed.size
                    // The activity's capacity is the quota; without one it counts as 0. Remaining
                    // seats are clamped, so quota 10 with 12 confirmed shows "余位 0". A quota of 0
                    // or less drops the remaining-seats part.
                    val quota = s.activity?.capacity ?: 0
                    RaceLabel(
                        "已确认 $n" + if (quota > 0) " · 余位 ${(quota - n).coerceAtLeast(0)}" else "",
                        modifier = Modifier.padding(start = RaceDims.page, top = RaceDims.page, end = RaceDims.page),
                        style = RaceText.mono(9.5f, letterEm = 1.1f / 9.5f),
                        color = RaceColors.mute,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                    )
                }
                // Each confirmed row is clickable across its full width and opens the same profile
                // route as a pending card. Its nickname falls back to "搭子" when missing.
                items(s.confirmed, key = { "c-${it.uid}" }) { u ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { nav.navigateSafely("profile/view/${u.uid}") }
                            .padding(horizontal = RaceDims.page, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RaceAvatar(
                            avatarUrl = u.avatarUrl,
                            nickname = u.nickname,
                            seed = u.uid,
                            size = 32.dp,
                            fontSize = 14f,
                        )
                        RaceLabel(
                            u.nickname ?: "搭子",
                            style = RaceText.heavy(14f),
                            color = RaceColors.ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The list always ends with the bottom spacer item, after the confirmed rows.
                item(content = signupManageBottomSpacer)
            }
        }
    }
}

/**
 * Summary cell: large value over a small mono label; the value turns coral
 * when [onCoral] is set.
 */
@Composable
internal fun SumCell(
    value: String,
    label: String,
    onCoral: Boolean,
    modifier: Modifier,
    startPadding: Dp,
) {
    // The caller's modifier, carrying the row weight, comes first so each of the three cells takes
    // an equal share of the band before the inner padding applies.
    Column(modifier.padding(start = startPadding, top = 10.dp, bottom = 9.dp)) {
        // The value is coral only when `onCoral` is true; otherwise it is drawn in ink.
        RaceLabel(
            value,
            style = RaceText.bebas(28f, 0.95f),
            color = if (onCoral) RaceColors.coral else RaceColors.ink,
        )
        RaceLabel(label, style = RaceText.mono(10f, 0.06f, 2.1f), color = RaceColors.mute)
    }
}

/**
 * Card for one pending signup: profile row, optional intro, and a
 * reject / accept bar. `disabled` dims the bar and turns its buttons off.
 */
@Composable
internal fun PendingCard(
    dto: SignupItemDto,
    topPadding: Dp,
    disabled: Boolean,
    onReject: () -> Unit,
    onAccept: () -> Unit,
    onClick: () -> Unit,
    ) {
    // The modifier order matters. The first padding is the outer margin. Background and border
    // then paint the area inside it. The last padding insets the content by the stroke width so
    // that children do not draw over the border.
    androidx.compose.foundation.layout.Column(
        Modifier
            .padding(start = RaceDims.page, top = topPadding, end = RaceDims.page)
            .fillMaxWidth()
            .background(RaceColors.card)
            .border(RaceDims.stroke, RaceColors.ink)
            .padding(RaceDims.stroke),
    ) {
        // Profile row: avatar, nickname with verified tag, paid line.
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(12.dp),
            horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(10.dp),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            RaceAvatar(
                avatarUrl = dto.avatarUrl,
                nickname = dto.nickname,
                seed = dto.uid,
                size = 40.dp,
                fontSize = 14f,
            )
            androidx.compose.foundation.layout.Column {
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp),
                ) {
                    // A weight with `fill = false` lets a long nickname shrink and ellipsize so
                    // that the verified tag stays in view, while a short name keeps its natural
                    // width.
                    RaceLabel(
                        dto.nickname ?: "搭子",
                        modifier = Modifier.weight(1f, fill = false),
                        style = RaceText.heavy(15f),
                        color = RaceColors.ink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A null `verified` is treated the same as false, so no tag is shown.
                    if (dto.verified == true) VerifiedTag()
                }
                // This meta line reads either the paid amount with an optional time, or "免费活动";
                // pendingPaidLine decides which.
                RaceLabel(
                    pendingPaidLine(dto),
                    modifier = Modifier.padding(top = 2.dp),
                    style = RaceText.mono(10.5f, 0f),
                    color = RaceColors.mute,
                )
            }
        }
        // The intro block appears only when the intro is non-null and not blank. The row's height
        // is set to its intrinsic minimum so that the rail's `fillMaxHeight` matches the height of
        // the wrapped intro text.
        dto.intro?.takeIf { it.isNotBlank() }?.let { intro ->
            androidx.compose.foundation.layout.Row(
                modifier = Modifier
                    .padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = androidx.compose.ui.Alignment.Top,
            ) {
                // Coral rail to the left of the intro text.
                Box(
                    Modifier.width(3.dp).fillMaxHeight().background(RaceColors.coral),
                )
                RaceLabel(
                    intro,
                    modifier = Modifier.padding(start = 10.dp),
                    style = RaceText.sans(13f, lh = 1.6f),
                    color = RaceColors.ink,
                )
            }
        }
        // The action bar has a top rule, with padding of one stroke width below it. When disabled,
        // a 0.6 alpha dims both buttons and their clickables are turned off; the bar stays in
        // place, so the layout does not jump.
        androidx.compose.foundation.layout.Row(
            Modifier
                .fillMaxWidth()
                .lineTop(RaceDims.stroke, RaceColors.ink)
                .padding(top = RaceDims.stroke)
                .graphicsLayer { alpha = if (disabled) 0.6f else 1f },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.Top,
        ) {
            // The reject and accept halves each take weight 1f, so they split the bar width
            // equally at a fixed height of 42.dp.
            Box(
                Modifier
                    .weight(1f)
                    .height(42.dp)
                    .clickable(enabled = !disabled, onClick = onReject),
                contentAlignment = androidx.compose.ui.Alignment.Center,
            ) { RaceLabel("拒绝", color = RaceColors.ink, style = RaceText.heavy(14f)) }
            // Accept is the filled half, with an ink background and white text. Its background is
            // applied before `clickable`, so the ripple draws on top of it.
            Box(
                Modifier
                    .weight(1f)
                    .height(42.dp)
                    .background(RaceColors.ink)
                    .clickable(enabled = !disabled, onClick = onAccept),
                contentAlignment = androidx.compose.ui.Alignment.Center,
            ) { RaceLabel("通过", color = RaceColors.white, style = RaceText.heavy(14f)) }
        }
    }
}

/** Green outlined tag shown next to a verified participant's nickname. */
@Composable
private fun VerifiedTag() {
    // The tag has a hairline green border with 4.dp of horizontal padding inside it, and it is
    // limited to one line.
    RaceLabel(
        "已实名",
        modifier = Modifier
            .border(RaceDims.hairline, RaceColors.green)
            .padding(horizontal = 4.dp, vertical = 0.dp),
        style = RaceText.sans(11f, FontWeight.Bold, 1.2f),
        color = RaceColors.green,
        maxLines = 1,
    )
}

/** Meta line of a pending card: `已付 <amount>` plus ` · <paid time>` when known,
 *  or `免费活动` when nothing was paid. */
fun pendingPaidLine(s: SignupItemDto): String {
    // A null `paidFen` returns "免费活动" at once, even when `paidAt` is set. A `paidFen` of 0 still
    // takes the paid branch and is formatted as an amount.
    val fee = s.paidFen?.let { RaceMoney.yuan(it) } ?: return "免费活动"
    // A missing `paidAt` leaves the suffix empty. So `paidFen` 1500 with no `paidAt` gives "已付 "
    // followed only by the formatted amount.
    val md = s.paidAt?.let { " · " + RaceDates.mdhm(it) }.orEmpty()
    return "已付 $fee$md"
}
