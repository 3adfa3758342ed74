/*
 * Renders a seller's earnings screen as a single lazy list: an optional summary block of KPI
 * cards, then ledger rows grouped under month headers, an empty placeholder, and a load-more
 * footer. EarningsBody builds the list content from EarningsUiState and passes onLoadMore down to
 * the footer. Each private composable below draws one part of that state. Amounts are formatted
 * with fenToYuanLabel, and the Int ledger fields are widened to Long first.
 */
package com.rensavan.feature.profile.seller.earnings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsSummaryDto
import com.rensavan.feature.profile.seller.earnings.api.SellerLedgerItemDto

@Composable
internal fun EarningsBody(
    state: EarningsUiState,
    onLoadMore: () -> Unit,
    contentPadding: PaddingValues,
) {
    // The content lambda is remembered with state and onLoadMore as keys, so it is rebuilt only
    // when one of them changes. A new state instance or a new callback reference triggers a
    // rebuild.
    val listContent: LazyListScope.() -> Unit = remember(state, onLoadMore) {
        {
            state.summary?.let { summary ->
                item { EarningsSummaryItem(summary) }
            }
            // LazyColumn requires every key in the list to be distinct. Month headers use
            // "m-year-month" keys and rows use bizOrderId, so a bizOrderId must not repeat across
            // the loaded items or match a month key. The summary, empty and footer items have no
            // key.
            groupLedgerByMonth(state.items).forEach { group ->
                item(key = "m-${group.year}-${group.month}") {
                    EarningsMonthHeader(group)
                }
                items(group.items, key = { it.bizOrderId }) { row ->
                    EarningsLedgerRow(row)
                }
            }
            // The placeholder appears only after loading has finished with no items. While the
            // first load runs, only the summary (if any) shows. The footer can still appear
            // beneath the placeholder when hasMore is true.
            if (!state.loading && state.items.isEmpty()) {
                item { EarningsEmptyItem() }
            }
            // The footer depends only on hasMore. EarningsLoadMore then picks the spinner or the
            // button from loadingMore.
            if (state.hasMore) {
                item {
                    EarningsLoadMore(state, onLoadMore)
                }
            }
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        content = listContent,
    )
}

@Composable
private fun EarningsLedgerRow(row: SellerLedgerItemDto) {
    SbCard(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.lg),
    ) {
        // The left column takes all remaining width through weight(1f), which keeps the amount and
        // status column pinned to the end edge.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                // When venueName is null, bizType picks the title. "COACH_ORDER" gets the
                // coach-course label, and any other value gets the venue-order label.
                Text(
                    text = row.venueName ?: if (row.bizType == "COACH_ORDER") "私教课程" else "场馆订单",
                    style = SbTypeGenerated.bodyLg,
                    color = SbColors.Neutral.ink,
                )
                // Prefer the order start time; fall back to the settlement time when it is missing or unformattable
                val timeLabel = row.orderStartAtMillis?.let { earningsTimeLabel(it) } ?: earningsTimeLabel(row.settledAtMillis)
                // The line shows the gross amount and the platform fee side by side. The payout
                // figure on the right is read from payeeAmountFen and is not computed from these
                // two values here.
                Text(
                    text = "$timeLabel · 实付 ${fenToYuanLabel(row.grossFen.toLong())} − 抽佣 ${fenToYuanLabel(row.platformFeeFen.toLong())}",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink3,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                Text(
                    text = "+${fenToYuanLabel(row.payeeAmountFen.toLong())}",
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Neutral.ink,
                )
                // Only "PAID_OUT" and "FAILED" have their own label and colour. Every other status
                // value falls back to the pending label in the warning colour.
                val (payoutLabel, payoutColor) =
                    when (row.payoutStatus) {
                        "PAID_OUT" -> "已打款" to SbColors.Semantic.success
                        "FAILED" -> "打款失败" to SbColors.Semantic.danger
                        else -> "待打款" to SbColors.Semantic.warning
                    }
                Text(
                    text = payoutLabel,
                    style = SbTypeGenerated.labelMd,
                    color = payoutColor,
                )
            }
        }
    }
}

@Composable
private fun EarningsKpiCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes to the card, which lets EarningsSummaryItem size the cards with
    // weight.
    SbCard(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            Text(
                text = value,
                style = SbTypeGenerated.headlineLg,
                color = SbColors.Neutral.ink,
            )
            Text(
                text = label,
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
            )
        }
    }
}

/** 顶部汇总：今日收入 / 今日订单 / 本月收入，待打款 / 已打款。 */
@Composable
private fun EarningsSummaryItem(summary: SellerEarningsSummaryDto) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // All three cards have weight 1, so each takes a third of the row. In the second row the
        // two cards split the width in half and are therefore wider.
        Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            EarningsKpiCard("今日收入", fenToYuanLabel(summary.todayGrossFen), Modifier.weight(1f))
            // The order count is shown as a plain integer, without amount formatting.
            EarningsKpiCard("今日订单", "${summary.todayOrderCount}", Modifier.weight(1f))
            EarningsKpiCard("本月收入", fenToYuanLabel(summary.monthGrossFen), Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            EarningsKpiCard("待打款", fenToYuanLabel(summary.pendingPayoutFen), Modifier.weight(1f))
            EarningsKpiCard("已打款", fenToYuanLabel(summary.paidOutFen), Modifier.weight(1f))
        }
    }
}

/** 月份分组标题：年月 + 当月到手合计。 */
@Composable
private fun EarningsMonthHeader(group: EarningsMonthGroup) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${group.year}年${group.month}月",
            modifier = Modifier.weight(1f),
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
        )
        // The total comes from the group's totalPayeeAmountFen, as produced by groupLedgerByMonth.
        // It is not summed here.
        Text(
            text = "合计 ${fenToYuanLabel(group.totalPayeeAmountFen)}",
            style = SbTypeGenerated.labelMd,
            color = SbColors.Neutral.ink2,
        )
    }
}

/** 列表底部：加载中显示进度，否则「加载更多」。 */
@Composable
private fun EarningsLoadMore(state: EarningsUiState, onLoadMore: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        // While a page is loading, the spinner replaces the button, so onLoadMore cannot be tapped
        // again until loadingMore returns to false.
        if (state.loadingMore) {
            CircularProgressIndicator(color = SbColors.Brand.primary)
        } else {
            TextButton(onClick = onLoadMore) { Text("加载更多", color = SbColors.Brand.primary) }
        }
    }
}
