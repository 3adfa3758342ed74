/*
 * Shows nearby sport routes as a scrolling list with sport-type and distance-band filter chips,
 * all driven by the view model's UI state. The screen collects that state, asks for a load on
 * entry, then picks one body: a coming-soon page when the feature is off, a spinner or retry
 * prompt while nothing is loaded, an empty prompt, or the list. Chip clicks send new filter values
 * back through setSportFilter and setDistanceBand. A chip is shown as selected when its values
 * match the filter held in the state. The top-level helpers turn each route's raw distance and
 * code strings into display text.
 */
package com.rensavan.feature.route.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbRouteCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.route.data.model.RouteDifficulty
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.RoutePlanner
import com.rensavan.feature.route.map.rememberRoutePlanner
import com.rensavan.feature.shell.coming.ComingSoonScreen

import org.koin.androidx.compose.koinViewModel

// 运动类型筛选：首项 null 表示全部
internal val ROUTE_SPORT_FILTERS = listOf<Pair<String?, String>>(null to "全部") +
    RouteSportType.entries.map { it.name to it.label }

/** 距离区间（m）。null = 不限。 */
internal val DIST_BANDS = listOf(
    DistBand("不限", null, null),
    DistBand("<5km", null, 5_000),
    DistBand("5-10km", 5_000, 10_000),
    DistBand(">10km", 10_000, null),
)

/**
 * Rounds metres to the nearest tenth of a kilometre with integer maths: adding 50 and dividing by
 * 100 gives tenths. For example, 12,345 m gives 124 tenths, shown as "12.4 km", and 1,960 m gives
 * 20 tenths, shown as "2.0 km". Values under 1000, including zero and negatives, stay in metres,
 * so 999 shows as "999 m".
 */
internal fun formatKm(m: Int): String =
    if (m >= 1000) "${((m + 50) / 100) / 10}.${((m + 50) / 100) % 10} km" else "$m m"

/**
 * Only the three exact upper-case codes map to enum labels; any other string, including an empty
 * one, is shown as it is.
 */
internal fun difficultyLabel(d: String): String = when (d) {
    "EASY" -> RouteDifficulty.EASY.label
    "MEDIUM" -> RouteDifficulty.MEDIUM.label
    "HARD" -> RouteDifficulty.HARD.label
    else -> d
}

/**
 * Matches the enum name exactly and case-sensitively; an unknown value falls back to the raw
 * string.
 */
internal fun sportLabel(s: String): String =
    RouteSportType.entries.firstOrNull { it.name == s }?.label ?: s

@Composable
fun RouteListScreen(
    onOpenDetail: (String) -> Unit,
    onCompose: () -> Unit,
    vm: RouteListViewModel = koinViewModel(),
) {
    val state by vm.ui.collectAsState()
    val planner = rememberRoutePlanner()
    // remember(vm) keeps the same lambda across recompositions while the view model is unchanged,
    // and that one lambda also serves as the retry action below.
    val load: () -> Unit = remember(vm) { { vm.load() } }
    LoadOnEnterEffect(load = load)

    // The feature switch is checked before the loading or error states, and the early return means
    // no list or filters are drawn.
    if (state.featureOff) {
        ComingSoonScreen("运动路线即将开放", "记录你的跑步路线，发现身边好去处。")
        return
    }
    Box(Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
        when {
            // The spinner and the error replace the content only when no items are held, so a
            // reload or failure after a successful load leaves the current list visible.
            state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = SbColors.Brand.primary)
            }
            state.error != null && state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                SbEmptyState("加载失败", state.error, onAction = load, actionLabel = "重试")
            }
            state.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // When the planner is unsupported, the create action gets no callback.
                SbEmptyState("附近暂无路线", actionLabel = "新建路线", onAction = if (planner.supported) onCompose else null)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                item {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Text("运动路线", modifier = Modifier.weight(1f), style = SbTypeGenerated.headlineMd, color = SbColors.Neutral.ink)
                        // Uses the same planner check as the empty state, so the create entry only
                        // appears where composing is supported.
                        if (planner.supported) SbButton("+新建路线", onClick = onCompose, variant = SbButtonVariant.Primary)
                    }
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                        // The leading entry has a null value, so the "全部" chip is the selected one
                        // whenever state.sport is null.
                        items(ROUTE_SPORT_FILTERS) { (value, label) ->
                            SbChip(label = label, selected = state.sport == value, onClick = { vm.setSportFilter(value) })
                        }
                    }
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                        // Both bounds must equal the state's values, so "不限" (null, null) is
                        // selected only when neither distance limit is set.
                        items(DIST_BANDS) { f ->
                            SbChip(label = f.label, selected = state.distMin == f.min && state.distMax == f.max,
                                onClick = { vm.setDistanceBand(f.min, f.max) })
                        }
                    }
                }
                // Items are keyed by route id, which must be unique in the list because lazy list
                // keys cannot repeat, and each card keeps its identity when filters reorder the
                // results.
                items(state.items, key = { it.id }) { r ->
                    SbRouteCard(
                        title = r.name,
                        distance = formatKm(r.distanceM),
                        difficulty = difficultyLabel(r.difficulty),
                        duration = "",
                        onClick = { onOpenDetail(r.id) },
                        // 无封面时回退到静态地图
                        imageUrl = r.coverUrl ?: r.staticMapUrl,
                        points = r.previewPath,
                        tag = sportLabel(r.sportType),
                        likeCount = r.favoritesCount,
                    )
                }
            }
        }
    }
}
