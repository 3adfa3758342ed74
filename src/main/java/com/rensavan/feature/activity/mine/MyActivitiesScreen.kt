/*
 * Renders the user's activities from MyActivitiesViewModel in two ways: a full screen with a
 * joined/led tab switch, and a body that shows only the joined list. Both collect vm.ui, start
 * vm.load() through LoadOnEnterEffect, and check loading, error and emptiness before listing rows.
 * The full screen picks JoinedRow or LedRow by state.tab (0 joined, 1 led). On the led tab it may
 * first show a money summary item, gated by showMoneyStrip. MineRow and MoneyCell are layout
 * pieces for activity rows and summary cells, and taps go to caller callbacks with the activity
 * id.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceChip
import com.rensavan.feature.activity.race.RaceChipStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDateBlock
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RacePlaceholder
import com.rensavan.feature.activity.race.RaceTabs
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.ui.ActivityInlineEmpty
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import org.koin.compose.viewmodel.koinViewModel

/** 「我的活动」：顶栏 + 我参加的 / 我发起的 分段 tab；「我发起的」满足条件时先显示金额汇总条，再列活动行。 */
@Composable
fun MyActivitiesScreen(
    onOpenDetail: (eventId: String, kind: String) -> Unit,
    onBack: () -> Unit,
    onOpenManage: (eventId: String) -> Unit = {},
    onOpenIncome: (eventId: String) -> Unit = {},
    onOpenReview: (eventId: String) -> Unit = {},
    vm: MyActivitiesViewModel = koinViewModel(),
) {
    val state by vm.ui.collectAsState()
    // The load starts before the featureOff check because that flag comes from the same state the
    // load fills in.
    LoadOnEnterEffect { vm.load() }

    // When the feature is off, only the coming-soon screen is composed and the function returns
    // early, so RaceTheme and the list are never built.
    if (state.featureOff) {
        ComingSoonScreen(title = "组队活动即将开放", subtitle = "多人一起玩，先去「找搭子」约一场吧。")
        return
    }

    // The time is captured once by remember, so JoinedRow compares against a fixed timestamp that
    // does not advance while this screen stays composed.
    val now = remember { epochMillis() }
    RaceTheme {
        Box(Modifier.fillMaxSize().background(RaceColors.paper)) {
            Column(Modifier.fillMaxSize()) {
                RaceTopBar(title = "我的活动", onLeft = onBack)

                // Counts led activities whose status is RECRUITING, CLOSED or ONGOING; for
                // example, statuses RECRUITING, ONGOING and any other status give 2. The count
                // becomes the second tab's badge, and takeIf turns 0 into null so no badge shows.
                val ledActive = state.ledDetail.count {
                    it.activity.status in setOf("RECRUITING", "CLOSED", "ONGOING")
                }
                // Option order must match state.tab: index 0 is joined and index 1 is led. Taps go
                // to vm.selectTab.
                RaceTabs(
                    options = listOf("我参加的" to null, "我发起的" to ledActive.takeIf { it > 0 }),
                    selected = state.tab,
                    onSelect = vm::selectTab,
                    modifier = Modifier.padding(start = RaceDims.page, top = 12.dp, end = RaceDims.page),
                )

                // weight(1f) makes the list fill the height left under the top bar and tabs.
                LazyColumn(Modifier.weight(1f)) {
                    // 「我发起的」：先金额汇总条
                    if (state.tab == 1) {
                        // The summary shows only when it is non-null and showMoneyStrip accepts it
                        // together with the led list. It is added before the when block, so it
                        // appears even above a loading or empty placeholder.
                        state.summary?.takeIf { showMoneyStrip(it, state.ledDetail) }?.let { s ->
                            item { MyActivitySummaryItem(s) }
                        }
                    }

                    when {
                        // The branch order matters. Loading and error placeholders show only when
                        // both lists are empty, so a reload with rows already present keeps
                        // showing them, and loading wins over error.
                        state.loading && state.joinedDetail.isEmpty() && state.ledDetail.isEmpty() ->
                            item { RacePlaceholder("加载中…", Modifier.padding(22.dp)) }
                        state.error != null && state.joinedDetail.isEmpty() && state.ledDetail.isEmpty() ->
                            item {
                                RacePlaceholder("加载失败 · 点此重试", Modifier.padding(22.dp), onRefresh = vm::load)
                            }
                        // The empty placeholders for each tab use onBack as their tap action.
                        state.tab == 0 && state.joinedDetail.isEmpty() ->
                            item {
                                RacePlaceholder(
                                    "还没有参与/发起过活动",
                                    Modifier.padding(22.dp),
                                    onRefresh = onBack,
                                )
                            }
                        state.tab == 1 && state.ledDetail.isEmpty() ->
                            item {
                                RacePlaceholder(
                                    "发起一场活动，测试一下刚刚做好的发起页~",
                                    Modifier.padding(22.dp),
                                    onRefresh = onBack,
                                )
                            }
                        // The "j-" and "l-" prefixes keep joined and led keys distinct. Joined
                        // rows get now and the review callback and open the detail with kind
                        // "joined"; led rows open it with kind "led".
                        state.tab == 0 -> items(state.joinedDetail, key = { "j-${it.activity.id}" }) { a ->
                            JoinedRow(a, now, onOpenReview) { onOpenDetail(a.activity.id, "joined") }
                        }
                        else -> items(state.ledDetail, key = { "l-${it.activity.id}" }) { a ->
                            LedRow(a, onOpenIncome, onOpenManage) { onOpenDetail(a.activity.id, "led") }
                        }
                    }
                    // This spacer is always appended last, including after a placeholder.
                    item { Spacer(Modifier.height(40.dp)) }
                }
            }
        }
    }
}

@Composable
internal fun MoneyCell(label: String, value: String, modifier: Modifier) {
    // Padding is applied inside the caller's modifier, so a weight or width passed in sets the
    // cell's outer size.
    Column(modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        RaceLabel(label, color = RaceColors.mute, maxLines = 1, style = RaceText.mono(10f, 0.1f, 2.1f))
        RaceLabel(value, color = RaceColors.ink, style = RaceText.bebas(30f, 1f))
    }
}

/** 活动行：日期块 · 标题 + 副标题 · chips · 操作按钮。 */
@Composable
internal fun MineRow(
    time: Long,
    highlighted: Boolean,
    title: String,
    value: String,
    chips: List<Pair<String, RaceChipStyle>>,
    buttons: List<Pair<String, RaceButtonStyle>>,
    onButtonClick: (String) -> Unit,
    onClick: () -> Unit,
) {
    // The whole row handles taps through onClick, while each button below reports its own click
    // separately.
    Row(
        Modifier.fillMaxWidth().lineBottom().clickable(onClick = onClick)
            .padding(horizontal = RaceDims.page, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The epoch time is split into the date text and the day-of-week text for the date block.
        val (date, dow) = RaceDates.dateBlock(time)
        // highlighted is passed through as RaceDateBlock's ended flag.
        RaceDateBlock(date, dow, ended = highlighted, compact = true)
        Column(Modifier.weight(1f)) {
            RaceLabel(title, color = RaceColors.ink, style = RaceText.heavy(15.5f, lh = 1.3f))
            RaceLabel(value, modifier = Modifier.padding(top = 3.dp), color = RaceColors.mute, style = RaceText.mono(10.5f, 0.03f))
            Row(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Chips render in list order; an empty list still leaves this row with its top
                // padding.
                chips.forEach { (label, style) -> RaceChip(label, style) }
            }
            // The button row is skipped when there are no buttons, so its top padding does not
            // appear. Each button reports its own text, so callers tell buttons apart by label,
            // and buttons with the same label cannot be told apart.
            if (buttons.isNotEmpty()) {
                Row(
                    Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    buttons.forEach { (text, style) ->
                        RaceButton(text, onClick = { onButtonClick(text) }, style = style, fillWidth = true)
                    }
                }
            }
        }
    }
}

/**
 * 组队 Body：「我参加的活动」列表，直接使用 [MyActivitiesViewModel] 的数据；
 * 卡片点击委托外层 [onOpenDetail]。
 */
@Composable
fun JoinedActivitiesBody(
    onOpenDetail: (eventId: String, kind: String) -> Unit,
    vm: MyActivitiesViewModel,
    paddingValues: PaddingValues = PaddingValues(0.dp),
    onOpenSecondary: (eventId: String, label: String) -> Unit = { _, _ -> },
) {
    val state by vm.ui.collectAsState()
    // Loading starts on entry, the same as on the full screen; this body only checks joinedDetail
    // and ignores the led list and tab.
    LoadOnEnterEffect { vm.load() }
    when {
        // The spinner shows only while loading with no joined rows yet; if rows exist, they stay
        // visible during a reload.
        state.loading && state.joinedDetail.isEmpty() -> Box(Modifier.fillMaxSize().padding(paddingValues), Alignment.Center) {
            CircularProgressIndicator(color = SbColors.Brand.primary)
        }
        // The view model's error text is shown as the body, and retry calls vm.load() again.
        state.error != null && state.joinedDetail.isEmpty() -> Box(Modifier.fillMaxSize().padding(paddingValues), Alignment.Center) {
            SbEmptyState(
                title = "加载失败",
                body = state.error,
                actionLabel = "重试",
                onAction = { vm.load() },
            )
        }
        state.joinedDetail.isEmpty() -> Box(Modifier.fillMaxSize().padding(paddingValues), Alignment.Center) {
            ActivityInlineEmpty("还没有参与过活动", Icons.Filled.Groups, Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.md))
        }
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = paddingValues,
        ) {
            // These keys use the "joined-" prefix. JoinedRow is called without a time or review
            // callback here. Its secondary button label is forwarded with the activity id to
            // onOpenSecondary, and other taps open the detail with kind "joined".
            items(state.joinedDetail, key = { "joined-${it.activity.id}" }) { a ->
                // 行内二级按钮走 onOpenSecondary，其余点击走 onOpenDetail。
                JoinedRow(a, secondAction = { onOpenSecondary(a.activity.id, it) }) {
                    onOpenDetail(a.activity.id, "joined")
                }
            }
        }
    }
}
