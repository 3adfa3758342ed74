/*
 * Renders the venue-side home page from the view model's UI state: a top bar, then either a
 * centered spinner while loading or a lazy list of an optional error banner followed by the
 * earnings, management and orders sections. model.load() is handed to LoadOnEnterEffect, and
 * navigation leaves through the callback parameters. A toast message held in local state overlays
 * the bottom of the screen and clears itself two seconds after it appears.
 */
package com.rensavan.feature.venue.operate

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.profile.seller.earnings.fenToYuanLabel
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/** 场馆端首页：经营概览。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VenueHomeScreen(
    onSwitchToPersonal: () -> Unit,
    onCourts: (String) -> Unit = {},
    onPricing: (String) -> Unit = {},
    onGrid: (String) -> Unit = {},
    onOrders: () -> Unit = {},
    onVenueDynamic: () -> Unit = {},
    onAccountSettings: () -> Unit = {},
    /** 收益入口。 */
    onEarnings: () -> Unit = {},
    model: VenueHomeViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on every new UI state, so each section below always
    // reads the latest values.
    val ui by model.ui.collectAsState()
    // Null means no toast is shown; remember keeps the message across recompositions.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    LoadOnEnterEffect { model.load() }

    // The outer Box lets the toast be drawn on top of the scaffold and aligned to the bottom
    // center independently of the list.
    Box(Modifier.fillMaxSize()) {
        // A blank businessName, for example "" or "   ", falls back to the title "经营概览".
        SbScreenScaffold(
            topBar = { VenueHomeTopBar(ui.businessName.ifBlank { "经营概览" }, onSwitchToPersonal, onAccountSettings) },
            containerColor = SbColors.Neutral.background,
        ) { pad ->
            when {
                // Loading is checked first, so while it is true neither the error banner nor any
                // section is composed, even if stale values exist.
                ui.loading -> Box(
                    Modifier
                        .fillMaxSize()
                        .padding(pad),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = SbColors.Brand.primary) }

                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(pad),
                    contentPadding = PaddingValues(SbSpacingGenerated.lg, SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
                ) {
                    // The banner is added as the first list item only when error is non-null, and
                    // the three sections still render under it with whatever values the state
                    // holds.
                    ui.error?.let { item { ErrorBanner(it) } }

                    // ── 三大板块：收益 / 管理 / 订单 ──
                    item {
                        // EarningsSection only reads KPI fields from ui and reports taps on its
                        // details button through onEarnings.
                        EarningsSection(onEarnings = onEarnings, ui = ui)
                    }
                    item {
                        // ManagementSection receives the same onOrders callback as OrdersSection,
                        // so both lead to the same destination.
                        ManagementSection(
                            ui = ui,
                            onCourts = onCourts,
                            onPricing = onPricing,
                            onGrid = onGrid,
                            onOrders = onOrders,
                            onVenueDynamic = onVenueDynamic,
                        )
                    }
                    item {
                        OrdersSection(
                            onOrders = onOrders,
                            ui = ui,
                        )
                    }
                }
            }
        }

        // 轻提示：底部居中，显示后自动消失
        val tip = toastMsg
        // Reading the delegated toastMsg into the local val tip lets the null check smart-cast it
        // to String.
        if (tip != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = SbSpacingGenerated.xxl * 2),
            ) {
                SbToast(tip)
            }
            // Keyed on tip, so setting a different message restarts the 2000 ms timer, while the
            // same text keeps the running one; if the toast leaves composition first, the effect
            // is cancelled.
            LaunchedEffect(tip) {
                delay(2000L)
                toastMsg = null
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VenueHomeTopBar(title: String, onSwitchToPersonal: () -> Unit, onAccountSettings: () -> Unit = {}) {
    // The actions show the account settings icon first and the switch-to-personal text button
    // after it.
    CenterAlignedTopAppBar(
        title = { Text(title, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink) },
        actions = {
            IconButton(onClick = onAccountSettings) { AccountSettingsIcon() }
            TextButton(onClick = onSwitchToPersonal) { SwitchToPersonalLabel() }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = SbColors.Neutral.surface,
        ),
    )
}

@Composable
private fun KpiCard(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier goes on the card itself, which lets EarningsSection pass weight and
    // OrdersSection pass clickable.
    SbCard(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            // The value is drawn above the label in the larger headline style, so the number reads
            // first.
            Text(value, style = SbTypeGenerated.headlineLg, color = SbColors.Neutral.ink)
            Text(label, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
        }
    }
}

/** 加载失败提示条，列表其余板块照常显示。 */
@Composable
private fun ErrorBanner(message: String) {
    Text(message, modifier = Modifier.fillMaxWidth(), style = SbTypeGenerated.labelMd, color = SbColors.Semantic.danger)
}

/** 收益板块：今日收入 / 今日订单 / 本月收入；收益不可用时显示「—」。右上角进收益详情。 */
@Composable
private fun EarningsSection(onEarnings: () -> Unit, ui: VenueHomeUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("经营收益", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
            TextButton(onClick = onEarnings) { Text("收益详情", style = SbTypeGenerated.labelMd, color = SbColors.Brand.primary) }
        }
        // Each card gets weight(1f), so the three cards split the row's width equally after the md
        // gaps.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
            // Null amounts show "—" instead of a number; non-null amounts in fen are formatted by
            // fenToYuanLabel.
            KpiCard("今日收入", ui.todayGrossFen?.let { fenToYuanLabel(it) } ?: "—", Modifier.weight(1f))
            // A null count shows "—", while a count of 0 shows "0".
            KpiCard("今日订单", ui.todayOrderCount?.toString() ?: "—", Modifier.weight(1f))
            KpiCard("本月收入", ui.monthGrossFen?.let { fenToYuanLabel(it) } ?: "—", Modifier.weight(1f))
        }
    }
}

/** 订单板块：待履约（已支付未核销）订单数，点击进订单 tab。 */
@Composable
private fun OrdersSection(onOrders: () -> Unit, ui: VenueHomeUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
        Text("订单", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
        // pendingFulfillCount is read as a non-null number, so 0 shows as "0" rather than "—"; the
        // whole full-width card is the tap target for onOrders.
        KpiCard("待履约订单", ui.pendingFulfillCount.toString(), Modifier.fillMaxWidth().clickable(onClick = onOrders))
    }
}
