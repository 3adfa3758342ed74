/*
 * Builds the main screen: a four-tab bottom bar tied to a horizontal pager, with a full-screen
 * image viewer that can cover both. The pager's current page is the single source of selection.
 * The bar reads its selected id from that page, and both tab taps and requests from
 * PendingMainTabStore turn a tab id into a page index and animate the pager there. Each page shows
 * the matching content lambda. The profile lambda gets a callback that stores an ImageGallery in
 * shared state, and the viewer is shown while that state is non-null.
 */
package com.rensavan.feature.shell.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTabBar
import com.rensavan.design.component.TabItem
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.common.ui.gallery.ImageGalleryViewer

import kotlinx.coroutines.launch

@Composable
fun MainScaffold(
    homeContent: @Composable () -> Unit,
    squareContent: @Composable () -> Unit,
    messagesContent: @Composable () -> Unit,
    profileContent: @Composable (onPreview: (ImageGallery) -> Unit) -> Unit,
    messagesBadge: Int = 0,
    profileBadge: Int = 0,
) {
    val warm = SbColors.Warm
    // The list order fixes the page indices, so home is page 0 and profile is page 3. The ids must
    // match the strings in mainTabPage's when and the badge keys.
    val tabs = listOf(
        TabItem("home", "首页", Icons.Filled.Home),
        TabItem("square", "广场", Icons.Filled.Explore),
        TabItem("messages", "消息", Icons.Filled.Forum),
        TabItem("profile", "我的", Icons.Filled.Person),
    )
    // Null means no viewer is shown. The state is remembered so a chosen gallery survives
    // recomposition.
    val previewImage = remember { mutableStateOf<ImageGallery?>(null) }
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { tabs.size })
    val scope = rememberCoroutineScope()
    // For example, if currentPage is 2, the selected id is "messages".
    val selectedTabId = tabs[pagerState.currentPage].id
    val pendingTab by PendingMainTabStore.tab.collectAsState()
    // Jump to a tab requested from elsewhere, then clear the request.
    LaunchedEffect(pendingTab) {
        // A null value means there is no pending request, so nothing happens.
        val id = pendingTab ?: return@LaunchedEffect
        val index = tabs.indexOfFirst { it.id == id }
        if (index >= 0) {
            // This suspends until the animation ends, so consume below runs only after the move.
            pagerState.animateScrollToPage(index)
        }
        // The request is cleared even when the id matched no tab. An unknown id is dropped rather
        // than retried on each recomposition.
        PendingMainTabStore.consume()
    }
    Box(modifier = Modifier.fillMaxSize()) {
        SbScreenScaffold(
            bottomBar = {
                SbTabBar(
                    tabs = tabs,
                    selectedId = selectedTabId,
                    onSelect = { id ->
                        scope.launch {
                            // onSelect is not a suspend function, so the animated scroll runs in
                            // the composition-bound scope.
                            scrollToTab(
                                pagerState = pagerState,
                                tabs = tabs,
                                targetTabId = id,
                            )
                        }
                    },
                    badgeCounts = buildMap {
                        // Counts of zero or below are left out of the map, so those tabs show no
                        // badge.
                        if (messagesBadge > 0) put("messages", messagesBadge)
                        if (profileBadge > 0) put("profile", profileBadge)
                    },
                    activeColor = warm.primary,
                    activeIconBg = warm.tint,
                    showBadgeNumber = true,
                )
            },
        ) { padding ->
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                mainTabPage(
                    page = page,
                    pagerState = pagerState,
                    tabs = tabs,
                    padding = padding,
                    homeContent = homeContent,
                    squareContent = squareContent,
                    messagesContent = messagesContent,
                    profileContent = profileContent,
                    previewImage = previewImage,
                )
            }
        }
        // The viewer is placed after the scaffold in the same Box, so it draws over the bar and
        // the pager. Dismissing it resets the state to null.
        previewImage.value?.let { gallery ->
            ImageGalleryViewer(
                gallery = gallery,
                onDismiss = { previewImage.value = null },
            )
        }
    }
}

/**
 * One pager page: the tab's content inside the scaffold padding, with [LocalMainTabActive] set to
 * whether this page is the one on screen, so tab hosts load only while visible.
 */
@Composable
private fun mainTabPage(
    page: Int,
    pagerState: PagerState,
    tabs: List<TabItem>,
    padding: PaddingValues,
    homeContent: @Composable () -> Unit,
    squareContent: @Composable () -> Unit,
    messagesContent: @Composable () -> Unit,
    profileContent: @Composable (onPreview: (ImageGallery) -> Unit) -> Unit,
    previewImage: MutableState<ImageGallery?>,
) {
    // Only the settled current page sees true. Neighbouring pages that are composed during a swipe
    // see false.
    CompositionLocalProvider(LocalMainTabActive provides (pagerState.currentPage == page)) {
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // An id that is not listed here renders an empty padded Box.
            when (tabs[page].id) {
                "home" -> homeContent()
                "square" -> squareContent()
                "messages" -> messagesContent()
                "profile" -> profileContent { gallery -> previewImage.value = gallery }
            }
        }
    }
}

/** Moves the pager to the page of [targetTabId]; an id that matches no tab is ignored. */
private suspend fun scrollToTab(
    pagerState: PagerState,
    tabs: List<TabItem>,
    targetTabId: String,
) {
    // For example, "messages" gives index 2. An unknown id gives -1, so the pager does not move.
    val index = tabs.indexOfFirst { it.id == targetTabId }
    if (index >= 0) pagerState.animateScrollToPage(index)
}
