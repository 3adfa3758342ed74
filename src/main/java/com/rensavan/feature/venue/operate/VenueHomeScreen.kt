package com.rensavan.feature.venue.operate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
    // Each new ui value recomposes the whole screen, including the top bar title.
    val ui by model.ui.collectAsState()
    var toastMsg by remember { mutableStateOf<String?>(null) }
    LoadOnEnterEffect { model.load() }

    Box(Modifier.fillMaxSize()) {
        // The title falls back to "经营概览" when businessName is empty or only whitespace.
        SbScreenScaffold(
            topBar = { VenueHomeTopBar(ui.businessName.ifBlank { "经营概览" }, onSwitchToPersonal, onAccountSettings) },
            containerColor = SbColors.Neutral.background,
        ) { pad ->
            when {
                // Loading takes precedence: while it is true, neither the error banner nor the
                // sections are shown.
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
                    // The error banner is the first list item, and the three sections still render
                    // below it with whatever state ui holds.
                    ui.error?.let { item { ErrorBanner(it) } }

                    // ── 三大板块：收益 / 管理 / 订单 ──
                    item {
                        EarningsSection(onEarnings = onEarnings, ui = ui)
                    }
                    item {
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
                        // onOrders is reachable both from the management section and from this
                        // orders section.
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
        // Drawn after the scaffold inside the same Box, so the toast sits on top of the screen
        // content.
        if (tip != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = SbSpacingGenerated.xxl * 2),
            ) {
                SbToast(tip)
            }
            // Keyed on the message text, so a different message restarts the two-second timer and
            // cancels the old one, which then can't clear the newer toast. The same text set again
            // while visible does not restart the timer.
            LaunchedEffect(tip) {
                delay(2000L)
                toastMsg = null
            }
        }
    }
}

/**
 * The account settings icon sits before the switch-to-personal button in the actions row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VenueHomeTopBar(title: String, onSwitchToPersonal: () -> Unit, onAccountSettings: () -> Unit = {}) {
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

/**
 * The modifier goes to the card, while the inner column fills the card's width so value and label
 * stay centred.
 */
@Composable
private fun KpiCard(label: String, value: String, modifier: Modifier = Modifier) {
    SbCard(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            Text(value, style = SbTypeGenerated.headlineLg, color = SbColors.Neutral.ink)
            Text(label, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
        }
    }
}
