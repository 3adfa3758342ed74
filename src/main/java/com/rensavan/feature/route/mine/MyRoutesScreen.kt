/*
 * Shows the user's own routes and favorited routes from the ui state of a MyRoutesViewModel. The
 * screen collects that state, hands model.load() to LoadOnEnterEffect, then picks one view: a
 * coming-soon page when the feature is off, a full-screen spinner or retry error while both lists
 * are empty, or a lazy list with two sections. Each section falls back to an inline empty row.
 * Cards in both sections map route fields the same way and report the route id through
 * onOpenDetail.
 */
package com.rensavan.feature.route.mine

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
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import org.koin.compose.viewmodel.koinViewModel

import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbRouteCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSectionHeader
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.ui.ActivityInlineEmpty
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.route.list.difficultyLabel
import com.rensavan.feature.route.list.formatKm
import com.rensavan.feature.route.list.sportLabel
import com.rensavan.feature.shell.coming.ComingSoonScreen

/** 我的路线页：展示我创建的路线和我收藏的路线。 */
@Composable
fun MyRoutesScreen(
    onOpenDetail: (String) -> Unit,
    onBack: () -> Unit,
    model: MyRoutesViewModel = koinViewModel(),
) {
    // Delegated state, so every new ui value from the view model recomposes this screen.
    val ui by model.ui.collectAsState()
    // The same model.load() call also backs the retry button in the error state below.
    LoadOnEnterEffect { model.load() }

    // Checked before the scaffold, so the coming-soon page replaces the top bar and its back
    // action too.
    if (ui.featureOff) {
        ComingSoonScreen("运动路线即将开放", "记录你的跑步路线，发现身边好去处。")
        return
    }
    SbScreenScaffold(topBar = {
        SbTopBar(
            title = "我的路线",
            action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, contentDescription = "返回"),
        )
    }) { pad ->
        if (ui.loading && ui.mine.isEmpty() && ui.favorites.isEmpty()) {
            // The spinner takes the whole screen only while both lists are empty. For example,
            // with loading true and three routes in mine, this branch is skipped and the existing
            // lists stay visible during a reload.
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = SbColors.Brand.primary)
            }
            // Leaves only the scaffold's content lambda, not MyRoutesScreen.
            return@SbScreenScaffold
        }
        if (ui.error != null && ui.mine.isEmpty() && ui.favorites.isEmpty()) {
            // As with loading, the error shows only when both lists are empty. When either list
            // has items, ui.error is not rendered anywhere on this screen.
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) {
                SbEmptyState(title = "加载失败", body = ui.error, actionLabel = "重试", onAction = { model.load() })
            }
            return@SbScreenScaffold
        }
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        ) {
            item { SectionLabel(AnnotatedString("我创建的"), modifier = Modifier.padding(bottom = SbSpacingGenerated.sm)) }
            if (ui.mine.isEmpty()) {
                item { EmptyBlock("还没有创建路线") }
            } else {
                // Keys carry a section prefix, so a route id such as "42" in both lists becomes
                // "mine-42" and "fav-42". LazyColumn needs unique keys. The card image falls back
                // to staticMapUrl when coverUrl is null, and duration is left blank.
                items(ui.mine, key = { "mine-${it.id}" }) { r ->
                    SbRouteCard(
                        title = r.name,
                        distance = formatKm(r.distanceM),
                        difficulty = difficultyLabel(r.difficulty),
                        duration = "",
                        imageUrl = r.coverUrl ?: r.staticMapUrl,
                        points = r.previewPath,
                        onClick = { onOpenDetail(r.id) },
                        tag = sportLabel(r.sportType),
                        likeCount = r.favoritesCount,
                    )
                    // The spacer sits inside each item, so a gap follows every card, including the
                    // last one.
                    Spacer(Modifier.height(SbSpacingGenerated.md))
                }
            }
            // Separates the two sections.
            item { Spacer(Modifier.height(SbSpacingGenerated.md)) }
            item { SectionLabel(AnnotatedString("我收藏的"), modifier = Modifier.padding(bottom = SbSpacingGenerated.sm)) }
            if (ui.favorites.isEmpty()) {
                // The favorites empty row swaps in a heart-outline icon; the created-routes row
                // keeps EmptyBlock's default map icon.
                item { EmptyBlock("暂无收藏", Icons.Filled.FavoriteBorder) }
            } else {
                items(ui.favorites, key = { "fav-${it.id}" }) { r ->
                    SbRouteCard(
                        title = r.name,
                        distance = formatKm(r.distanceM),
                        difficulty = difficultyLabel(r.difficulty),
                        duration = "",
                        imageUrl = r.coverUrl ?: r.staticMapUrl,
                        points = r.previewPath,
                        onClick = { onOpenDetail(r.id) },
                        tag = sportLabel(r.sportType),
                        likeCount = r.favoritesCount,
                    )
                    Spacer(Modifier.height(SbSpacingGenerated.md))
                }
            }
        }
    }
}

/** 分区标题（复用 [SbSectionHeader]）。 */
@Composable
private fun SectionLabel(text: AnnotatedString, modifier: Modifier = Modifier) {
    // Only the plain text reaches the header, so any span styling in the AnnotatedString is
    // dropped.
    SbSectionHeader(text = text.text, modifier = modifier)
}

/**
 * “暂无”行（复用 ActivityInlineEmpty），整宽、上下 md 内边距，两个分区的空态因此一致。
 */
@Composable
private fun EmptyBlock(text: String, icon: ImageVector = Icons.Filled.Map) {
    // Full width with vertical md padding, so both sections' empty rows line up the same way as
    // the cards.
    ActivityInlineEmpty(
        text = text, icon = icon,
        modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.md)
    )
}
