/*
 * Renders the activity discovery list as one LazyColumn: a header, then skeleton cards, an inline
 * error with retry, an empty prompt or one card per visible activity, then an optional load-more
 * retry row and a trailing spacer. The view model's ui state and a clock value refreshed on entry
 * feed visibleItems, fillPending and autoFill, so time-based filtering uses the same moment until
 * the screen is entered again. Paging runs through a snapshotFlow that watches the last visible
 * row and calls loadMore only when shouldLoadMore turns true. The smaller composables are building
 * blocks for chips, skeletons and inline states.
 */
package com.rensavan.feature.activity.list

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.raceShape
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.shell.home.city.HomeCityStore
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import org.koin.compose.currentKoinScope
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.ParametersHolder

/**
 * Pairs of an upper-case sport key and its display label.
 */
internal val BASE_SPORT_CHIPS = listOf("RUNNING" to "跑步", "HIKING" to "徒步", "CYCLING" to "骑行")

/**
 * Activity discovery list; routes detail, compose and route actions to the navigation callbacks.
 */
@Composable
fun ActivityListScreen(
    onOpenDetail: (activityId: String, sport: String?) -> Unit,
    onCompose: () -> Unit,
    onRoutes: () -> Unit,
    sport: String? = null,
    onBack: () -> Unit = {},
    model: ActivityListViewModel = koinViewModel(),
) {
    val state by model.ui.collectAsState()
    // Held in remembered state so that writing it on entry recomposes the screen and restarts the
    // effect keyed on it, instead of leaving the first composition's time in use.
    val nowMs = remember { mutableLongStateOf(epochMillis()) }

    // The clock is refreshed before applyInitialSport and load, so visibleItems and fillPending
    // below are computed against the entry time.
    LoadOnEnterEffect {
        nowMs.longValue = epochMillis()
        model.applyInitialSport(sport)
        model.load()
    }

    val visibleItemsList = model.visibleItems(state, nowMs.longValue)
    // Skeletons stay up while a next page is loading or the model reports a pending fill, even
    // after the first load has finished.
    val pendingFill = state.loadingMore || model.fillPending(state, nowMs.longValue)

    // Keyed on the state object and the clock, so autoFill runs again, and any earlier run is
    // cancelled, whenever either changes.
    LaunchedEffect(state, nowMs.longValue) { model.autoFill(nowMs.longValue) }

    val listState = rememberLazyListState()

    // Lets the long-lived snapshotFlow read the latest state, visible count and pending flag
    // without restarting its effect. Because this is snapshot state read inside the flow, a change
    // to any of them re-evaluates shouldLoadMore.
    val trigger by rememberUpdatedState(state to (visibleItemsList.size to pendingFill))

    LaunchedEffect(listState) {
        snapshotFlow {
            val (st, counts) = trigger
            // Index among the activity rows, skipping the header item.
            val lastVisible = (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) - 1
            shouldLoadMore(
                counts.first,
                lastVisible,
                st.hasMore,
                st.loadingMore,
                counts.second,
                st.loadMoreFailed,
            )
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { model.loadMore() }
    }

    // City label: manual home city, else the last shown city.
    val scope = currentKoinScope()
    val parameters: (() -> ParametersHolder)? = null
    // Resolved once for each scope and parameters pair. Here parameters is always null.
    val homeStore = remember(scope, parameters) { scope.get<HomeCityStore>(parameters = parameters) }
    // Starts as null, so the header first renders without a city until the producer sets a value.
    val cityLabel by produceState<String?>(null) {
        value = homeStore.manualCityName() ?: homeStore.lastShownCityName()
    }

    // Returns before RaceTheme, so only the coming-soon screen is drawn, though the effects above
    // are already launched.
    if (state.featureOff) {
        ComingSoonScreen("组队活动即将开放", "多人一起玩，先去「找搭子」约一场吧。")
        return
    }

    RaceTheme {
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(RaceColors.paper),
            state = listState,
        ) {
            item {
                ActivityListHeader(onBack, onRoutes, onCompose, nowMs, cityLabel, state, model = model)
            }
            // Branch order matters. Skeletons appear only with no rows and no error. An error
            // while rows exist falls through to the cards.
            if (visibleItemsList.isEmpty() && state.error == null && (state.loading || pendingFill)) {
                items(3) { RaceCardSkeleton() }
            } else if (state.error != null && visibleItemsList.isEmpty()) {
                item {
                    RaceInlineState(model.ui.value.error.orEmpty(), "重试", onAction = { model.load() })
                }
            } else if (visibleItemsList.isEmpty()) {
                item {
                    EmptyListPrompt(onCompose = onCompose)
                }
            } else {
                // Keys are activity ids, so they must be unique within the list, because
                // LazyColumn rejects duplicate keys.
                items(visibleItemsList.size, key = { visibleItemsList[it].id }) { idx ->
                    val item = visibleItemsList[idx]
                    RaceActivityCard(item) { onOpenDetail(item.id, item.title) }
                }
            }
            // Appended after whichever branch above ran, so it can sit below existing rows.
            if (state.loadMoreFailed) {
                item { LoadMoreFailedItem(model) }
            }
            item(content = navBarSpacerItem)
        }
    }
}

@Composable
internal fun ListChipView(label: String, selected: Boolean, onClick: () -> Unit) {
    // Background and border are drawn before selectable. The hairline padding then keeps the
    // content inside the border before the 12 dp horizontal inset.
    val clickable = Modifier
        .height(30.dp)
        .background(if (selected) RaceColors.ink else RaceColors.paper, raceShape)
        .border(RaceDims.hairline, RaceColors.ink, raceShape)
        .selectable(selected = selected, role = Role.Tab, onClick = onClick)
        .padding(RaceDims.hairline)
        .padding(horizontal = 12.dp)
    Box(
        modifier = clickable,
        contentAlignment = Alignment.Center,
    ) {
        RaceLabel(
            label,
            color = if (selected) RaceColors.white else RaceColors.ink,
            maxLines = 1,
            style = RaceText.sans(13f, FontWeight.SemiBold),
        )
    }
}

@Composable
internal fun RaceCardSkeleton() {
    val skelModifier = Modifier
        .fillMaxWidth()
        .lineBottom()
        .padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page, bottom = 18.dp + RaceDims.hairline)
    Column(
        modifier = skelModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A 16:10 block followed by bars at 70% and 50% width stand in for the card's image and
        // text lines.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 10f).background(RaceColors.mapLand),
        )
        Box(
            modifier = Modifier.padding(top = 12.dp).fillMaxWidth(0.7f).height(18.dp).background(RaceColors.line),
        )
        Box(
            modifier = Modifier.padding(top = 8.dp).fillMaxWidth(0.5f).height(12.dp).background(RaceColors.line),
        )
    }
}

/** 空列表：提示 + 「发起活动」入口。 */
@Composable
private fun EmptyListPrompt(onCompose: () -> Unit) {
    RaceInlineState("这里还没有活动，发起一场吧", "发起活动", onCompose)
}

/** 下一页加载失败：提示 + 手动重试（自动加载已停止，见 loadMoreFailed）。 */
@Composable
private fun LoadMoreFailedItem(model: ActivityListViewModel) {
    // Uses the same loadMore entry point as scroll-triggered paging.
    RaceInlineState("更多活动加载失败", "重试", model::loadMore)
}

@Composable
fun RaceInlineState(
    text: String,
    action: String,
    onAction: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = RaceDims.page, top = 26.dp, end = RaceDims.page),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        RaceLabel(text, color = RaceColors.mute, style = RaceText.sans(12.5f))
        RaceButton(action, onAction, Modifier, RaceButtonStyle.Ghost, true)
    }
}
