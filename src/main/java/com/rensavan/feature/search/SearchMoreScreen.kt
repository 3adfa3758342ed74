/*
 * Shows a paged list of search results for a single result type. The screen reads the ViewModel's
 * UI state, keeps a local copy of the query for the text field, and turns the accumulated
 * SearchResponseDto into uniform rows with rowsFor. It then shows one of four things: a spinner,
 * an error with retry, an empty state, or the list. Scrolling close to the end calls vm.loadMore.
 * hasMoreFor reads the per-type hasMore flag, and mergeAppend appends a page while keeping
 * existing items and order: current ids [a,b] plus fresh [b,c] gives [a,b,c]. Type strings other
 * than activity, user, coach, route and venue fall through to defaults such as false, the
 * unchanged result, or an empty list.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.search.data.SearchResponseDto
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

private const val PAGE_SIZE = 20

/**
 * Gives the label used in the empty-state title, and any unknown type gets a generic label.
 */
private fun typeLabel(type: String): String = when (type) {
    "user" -> "搭子"
    "coach" -> "教练"
    "route" -> "路线"
    "venue" -> "场馆"
    "activity" -> "组队活动"
    else -> "结果"
}

// ---- 各 type 的 item → 通用行的映射 ----
private fun rowsFor(
    result: SearchResponseDto,
    type: String,
    onOpenProfile: (String) -> Unit,
    onOpenVenue: (String) -> Unit,
    onOpenCoach: (String) -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
): List<MoreRow> = when (type) {
    "activity" -> result.activities.map {
        // The activity subtitle combines start time, sign-up count and capacity, and the boolean
        // passed is false, as for routes and venues.
        MoreRow(it.activityId, it.title, activitySubtitle(it.startAt, it.signupCount, it.capacity), it.coverUrl, false, null) {
            // The lambda captures this item's id, so each row opens its own activity.
            onOpenActivity(it.activityId)
        }
    }
    "user" -> result.users.map {
        // A null nickname falls back to a fixed placeholder, and the boolean passed is true only
        // for users and coaches.
        MoreRow(it.userId, it.nickname ?: "运动搭子", buddySubtitle(it.gender, it.distanceM), it.avatarUrl, true, null) {
            onOpenProfile(it.userId)
        }
    }
    "coach" -> result.coaches.map {
        // The badge is set only when tier equals "GOLD" exactly, so any other tier, including
        // null, shows no badge.
        MoreRow(it.coachId, it.nickname ?: "教练", coachSubtitle(it.sportLabel, it.avgRating, it.reviewCount), it.avatarUrl, true, if (it.tier == "GOLD") "金牌" else null) {
            onOpenCoach(it.coachId)
        }
    }
    "route" -> result.routes.map {
        // The subtitle is the route length formatted from distanceM, and only featured routes get
        // a badge.
        MoreRow(it.routeId, it.name, formatRouteLengthKm(it.distanceM), it.coverUrl, false, if (it.featured) "官方" else null) {
            onOpenRoute(it.routeId)
        }
    }
    "venue" -> result.venues.map {
        // The venue subtitle is built from the address and the distance.
        MoreRow(it.venueId, it.name, venueSubtitle(it.address, it.distanceM), it.coverUrl, false, null) {
            onOpenVenue(it.venueId)
        }
    }
    else -> emptyList()
}

/** 该 type 是否还有下一页（仅取对应 hasMore 位）。 */
fun hasMoreFor(type: String, resp: SearchResponseDto): Boolean = when (type) {
    "activity" -> resp.hasMore.activities
    "user" -> resp.hasMore.users
    "coach" -> resp.hasMore.coaches
    "route" -> resp.hasMore.routes
    "venue" -> resp.hasMore.venues
    else -> false
}

/** 把下一页结果追加到累计结果上（只动对应 type 字段，其余保持累计态）。 */
fun mergeAppend(type: String, cur: SearchResponseDto, fresh: SearchResponseDto): SearchResponseDto = when (type) {
    "activity" -> cur.copy(activities = cur.activities + fresh.activities.filter { f -> cur.activities.none { it.activityId == f.activityId } })
    "user" -> cur.copy(users = cur.users + fresh.users.filter { f -> cur.users.none { it.userId == f.userId } })
    "coach" -> cur.copy(coaches = cur.coaches + fresh.coaches.filter { f -> cur.coaches.none { it.coachId == f.coachId } })
    "route" -> cur.copy(routes = cur.routes + fresh.routes.filter { f -> cur.routes.none { it.routeId == f.routeId } })
    "venue" -> cur.copy(venues = cur.venues + fresh.venues.filter { f -> cur.venues.none { it.venueId == f.venueId } })
    else -> cur
}

/**
 * The ViewModel is resolved through Koin with type as its construction parameter.
 */
@Composable
fun SearchMoreScreen(
    type: String,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenVenue: (String) -> Unit,
    onOpenCoach: (String) -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
    vm: SearchMoreViewModel = koinViewModel { parametersOf(type) },
) {
    val state by vm.ui.collectAsState()
    // The cursor starts at the end of the query, and with no remember key this seeding runs only
    // on the first composition.
    var input by remember { mutableStateOf(TextFieldValue(state.query, TextRange(state.query.length))) }
    LaunchedEffect(state.query) {
        // The text is replaced only when the ViewModel's query differs, so an identical value does
        // not reset the user's cursor or selection.
        if (state.query != input.text) input = TextFieldValue(state.query, TextRange(state.query.length))
    }

    // 触底加载更多（只看当前 type 的 items 然后接近时拉下一页）
    val listState = rememberLazyListState()
    // Keyed on listState, so a single collector runs for the screen's lifetime.
    LaunchedEffect(listState) {
        // Layout changes reduce to (total, last visible index), and distinctUntilChanged drops
        // repeats. With total 20 and last index 17, 17 >= 20-3 holds and triggers a load. Footer
        // items count toward total. When nothing is visible the index is -1, and total > 0 keeps
        // an empty list from firing.
        snapshotFlow { listState.layoutInfo }
            .map { it.totalItemsCount to (it.visibleItemsInfo.lastOrNull()?.index ?: -1) }
            .distinctUntilChanged()
            .collect { (total, last) ->
                if (total > 0 && last >= total - 3) vm.loadMore()
            }
    }

    // Clearing only empties the local field without submitting, while submit passes the current
    // text to the ViewModel.
    SbScreenScaffold(
        topBar = {
            SearchTopBar(
                input = input,
                onInputChange = { input = it },
                onClear = { input = TextFieldValue("") },
                onSubmit = { vm.onSubmit(input.text) },
                onBack = onBack,
                focusRequester = remember { FocusRequester() },
            )
        },
    ) { pad ->
        val rows = remember(state.result, type) {
            // Rows are rebuilt only when result or type changes. distinctBy keeps the first row
            // for each id, because LazyColumn rejects duplicate keys.
            rowsFor(state.result, type, onOpenProfile, onOpenVenue, onOpenCoach, onOpenActivity, onOpenRoute)
                .distinctBy { it.id } // 防重复 key 崩溃
        }
        when {
            // Loading is checked first, so the full-screen spinner hides any rows already loaded.
            state.loading -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = SbColors.Brand.primary)
            }
            // The error screen appears only with no rows; a failure with rows present still shows
            // the list.
            state.error && rows.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(pad).padding(SbSpacingGenerated.xxl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("加载失败，请检查网络后重试", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd, textAlign = TextAlign.Center)
                // Full retry goes through vm.retry, separate from the footer's retryLoadMore.
                SbButton(text = "重试", onClick = { vm.retry() }, variant = SbButtonVariant.Primary)
            }
            // This is reached when the request succeeded but this type produced no rows.
            rows.isEmpty() -> Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                SbEmptyState(title = "没有更多「${typeLabel(type)}」了", body = "换个词试试")
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(pad), state = listState) {
                // Rows use their id as a stable key, which is why the duplicate filtering above is
                // needed.
                items(rows, key = { row -> row.id }) { r ->
                    SearchResultRow(r.title, r.subtitle, r.imageUrl, r.circleImage, r.badge, r.onClick)
                }
                // The footer spinner appears after the rows while a next page is loading.
                if (state.loadingMore) {
                    item("loadingMore") {
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.lg),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp), color = SbColors.Brand.primary)
                            Spacer(Modifier.width(SbSpacingGenerated.sm))
                            Text("加载中…", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                        }
                    }
                }
                // This footer is independent of loadingMore, so both show if both flags are true,
                // and tapping the whole row calls retryLoadMore.
                if (state.loadMoreFailed) {
                    item("loadMoreFailed") {
                        Box(
                            Modifier.fillMaxWidth().clickable { vm.retryLoadMore() }.padding(vertical = SbSpacingGenerated.lg),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("加载失败，点击重试", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                        }
                    }
                }
            }
        }
    }
}
