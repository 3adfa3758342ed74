/*
 * Shows the user's sent applications as a list of cards and opens a conversation for eligible
 * ones. The view model's `ui` state picks one of four views: a spinner, an error with a retry
 * button, an empty message, or the list. Tapping a row calls `vm.onItemClick`. Navigation happens
 * only when an `OpenConversation` event arrives on `vm.events` and is passed to the caller's
 * `onOpenConversation` callback. Only rows whose status is `ACTIVE` or `ACCEPTED` accept taps.
 * Creation times are shown in the device's time zone.
 */
package com.rensavan.feature.application.sent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.application.api.dto.ApplicationDto
import com.rensavan.feature.application.ui.applicationStatusTone
import com.rensavan.feature.common.nav.popBackStackSafely
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * The screen does no navigation to the conversation itself; it hands the conversation id, status
 * and expiry from each event to the caller.
 */
@Composable
fun MyApplicationsScreen(
    navController: NavController,
    onOpenConversation: (conversationId: String, appStatus: String?, appExpiresAt: Long?) -> Unit,
    vm: MyApplicationsViewModel = koinViewModel(),
) {
    val ui by vm.ui.collectAsState()

    // Keyed on `Unit`, so recomposition does not re-run `load`; it runs each time the screen
    // enters composition, and again only through the retry action.
    LaunchedEffect(Unit) { vm.load() }

    // Keyed on `vm`, so a different view model instance restarts collection. `collectLatest`
    // cancels the handler for an earlier event when a newer one arrives.
    LaunchedEffect(vm) {
        vm.events.collectLatest { ev ->
            when (ev) {
                is MyApplicationsEvent.OpenConversation -> onOpenConversation(ev.conversationId, ev.appStatus, ev.appExpiresAt)
            }
        }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的申请",
                action = IconAction(
                    icon = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    onClick = { navController.popBackStackSafely() },
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branch order is the priority: loading hides both error and items, and an error hides
            // the list even when items are present.
            when {
                ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                ui.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        actionLabel = "重试",
                        onAction = { vm.load() },
                    )
                }
                // This branch is reached only when not loading and there is no error, so an empty
                // list here means a successful load with no results.
                ui.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SbEmptyState(title = "还没有发出的申请")
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(SbSpacingGenerated.lg),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        // Rows are keyed by application id so each row's identity survives list
                        // changes. `LazyColumn` rejects duplicate keys, so ids must be unique
                        // within `ui.items`.
                        items(ui.items, key = { it.id }) { app ->
                            ApplicationRow(app, onClick = { vm.onItemClick(app) })
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ApplicationRow(app: ApplicationDto, onClick: () -> Unit) {
    // Passing `null` instead of the handler makes the card ignore taps for any status other than
    // `ACTIVE` or `ACCEPTED`.
    SbCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (app.status == "ACTIVE" || app.status == "ACCEPTED") onClick else null,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = targetDisplayName(app),
                    style = SbTypeGenerated.titleMd,
                    color = SbColors.Neutral.ink,
                )
                Text(
                    text = formatDateTime(app.createdAt),
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink3,
                    modifier = Modifier.padding(top = 2.dp),
                )
                // This uses the same status test as the card's click handler. Keep the two in
                // step, or the chat hint would appear on rows that ignore taps.
                if (app.status == "ACTIVE" || app.status == "ACCEPTED") {
                    Text(
                        text = "进入聊天 ›",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Brand.primary,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            // The chip's text and its colour tone are both derived from the raw status string.
            SbStatusChip(
                label = applicationStatusLabel(app.status),
                tone = applicationStatusTone(app.status),
            )
        }
    }
}

/**
 * Converts epoch milliseconds to local wall-clock time in the system default time zone, so the
 * same value can show differently on devices in other zones.
 */
private fun formatDateTime(ms: Long): String {
    val ldt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    // Builds a 24-hour `yyyy-MM-dd HH:mm` string with zero-padded fields and no seconds. For
    // example, `0` in UTC gives `1970-01-01 00:00`, and month 3 becomes `03`.
    return "${ldt.year}-${ldt.monthNumber.toString().padStart(2, '0')}-${ldt.dayOfMonth.toString().padStart(2, '0')} " +
        "${ldt.hour.toString().padStart(2, '0')}:${ldt.minute.toString().padStart(2, '0')}"
}
