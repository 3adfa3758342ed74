/*
 * Renders the featured-routes screen from the view model's UI state, with a back action in the top
 * bar. It starts a load on entry and then picks one body from the current state: a notice that the
 * feature is off, a spinner, an error with retry, or the route list. The list always opens with a
 * button that calls onOpenMine. Tapping a card passes that route's id to onOpenDetail.
 */
package com.rensavan.feature.route.featured

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbRouteCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.route.list.difficultyLabel
import com.rensavan.feature.route.list.formatKm
import com.rensavan.feature.route.list.sportLabel
import org.koin.compose.viewmodel.koinViewModel

/**
 * 官方推荐路线列表。复用 [SbRouteCard]，列表顶部提供进入「自建路线库」的入口。
 *
 * 路线功能关闭时显示占位文案。
 */
@Composable
fun FeaturedRoutesScreen(
    onOpenDetail: (id: String) -> Unit,
    onOpenMine: () -> Unit,
    onBack: () -> Unit,
    vm: FeaturedRoutesViewModel = koinViewModel(),
) {
    // The by delegation reads the collected State, so every new value emitted by vm.ui recomposes
    // this screen with the new flags and routes.
    val ui by vm.ui.collectAsState()
    LoadOnEnterEffect { vm.load() }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "官方推荐路线",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    onClick = onBack,
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(modifier = Modifier.fillMaxSize().padding(pad)) {
            // Branches are checked in order, so featureOff hides everything else. The spinner and
            // error screens only take over while routes is empty. For example, loading=true with
            // three routes already present falls through to the list, so a reload keeps the old
            // cards visible.
            when {
                ui.featureOff -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "路线功能即将开放",
                        color = SbColors.Neutral.ink2,
                        textAlign = TextAlign.Center,
                        style = SbTypeGenerated.bodyLg,
                    )
                }

                ui.loading && ui.routes.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator(color = SbColors.Brand.primary) }

                // When loading and error are both set and routes is empty, the earlier spinner
                // branch wins. Retry calls the same vm.load() used on entry.
                ui.error != null && ui.routes.isEmpty() -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { SbEmptyState(title = "加载失败", body = ui.error, actionLabel = "重试", onAction = { vm.load() }) }

                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(SbSpacingGenerated.lg),
                ) {
                    // The header item is outside the empty check, so the button to onOpenMine
                    // shows whether or not any routes exist.
                    item {
                        SbButton(
                            text = "自建路线库",
                            onClick = onOpenMine,
                            modifier = Modifier.fillMaxWidth(),
                            variant = SbButtonVariant.Secondary,
                        )
                        Spacer(Modifier.height(SbSpacingGenerated.md))
                    }
                    // Reaching this branch with no routes means loading is false and error is
                    // null, so this is a genuinely empty result rather than a failure.
                    if (ui.routes.isEmpty()) {
                        item {
                            SbEmptyState(
                                title = "暂无推荐路线",
                                body = "你也可以去「自建路线库」创建你的第一条私有路线。",
                            )
                        }
                    } else {
                        // Keying by id keeps each card's composition tied to its route when the
                        // list changes. Ids must be unique, because lazy-list keys cannot repeat.
                        // The image uses coverUrl and falls back to staticMapUrl when it is null.
                        // A favoritesCount of 0 or less becomes null.
                        items(ui.routes, key = { it.id }) { r ->
                            SbRouteCard(
                                title = r.name,
                                distance = formatKm(r.distanceM),
                                difficulty = difficultyLabel(r.difficulty),
                                duration = "",
                                onClick = { onOpenDetail(r.id) },
                                imageUrl = r.coverUrl ?: r.staticMapUrl,
                                points = r.previewPath,
                                tag = sportLabel(r.sportType),
                                likeCount = r.favoritesCount.takeIf { it > 0 },
                            )
                            // This spacer follows every card, including the last one, so the md
                            // gap adds to the lg content padding at the bottom of the list.
                            Spacer(Modifier.height(SbSpacingGenerated.md))
                        }
                    }
                }
            }
        }
    }
}
