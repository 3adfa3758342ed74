/*
 * Renders a fixed-height, full-width image carousel with overlaid controls. One pager state drives
 * both the segmented indicator row at the top and the counter label at the bottom, and tapping a
 * segment scrolls the pager through a remembered coroutine scope. Layers stack in Box draw order:
 * images, gradient scrim, indicators, nav buttons, counter, badge. The back and share buttons
 * render only when their callbacks are non-null.
 */
package com.rensavan.feature.activity.race

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch

/**
 * Converts the zero-based page to one-based and pads both numbers to at least two digits, so page
 * 0 of 7 gives "01 / 07". Larger values are not truncated.
 */
internal fun carouselCounter(page: Int, total: Int): String =
    "${(page + 1).toString().padStart(2, '0')} / ${total.toString().padStart(2, '0')}"

@Composable
internal fun RaceCarousel(
    urls: List<String>,
    height: Dp,
    onBack: (() -> Unit)?,
    onShare: (() -> Unit)?,
    badge: String? = null,
    topInset: Dp = 54.dp,
) {
    // The page count is kept at one or more so the pager stays valid when the list is empty. In
    // that case no pager is composed and only the dark background shows.
    val pager = rememberPagerState(pageCount = { urls.size.coerceAtLeast(1) })
    val scope = rememberCoroutineScope()
    Box(Modifier.fillMaxWidth().height(height).background(RaceColors.ink), contentAlignment = Alignment.TopStart) {
        if (urls.isNotEmpty()) {
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { index ->
                AsyncImage(
                    model = urls[index],
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // Top scrim fading from the hero shade to transparent behind the nav controls.
        Box(
            Modifier.fillMaxWidth().height(140.dp).background(
                Brush.verticalGradient(listOf(RaceColors.heroShade, Color.Transparent)),
            ),
        )
        if (urls.size > 1) {
            // Indicators and the counter appear only for two or more images. The top padding is
            // topInset minus 50dp, clamped at zero, so the default 54dp yields 4dp below the
            // status bar.
            Row(
                modifier = Modifier.statusBarsPadding()
                    .padding(start = 16.dp, top = (topInset - 50.dp).coerceAtLeast(0.dp), end = 16.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                for (index in urls.indices) {
                    // Each URL gets an equal-width segment, and only the current page's segment is
                    // white. animateScrollToPage is a suspend call, so the tap launches it in the
                    // composition's scope.
                    Box(
                        Modifier.weight(1f).height(2.5.dp)
                            .background(if (index == pager.currentPage) Color.White else RaceColors.onInk35)
                            .semantics { contentDescription = "第 ${index + 1} 张" }
                            .clickable(role = Role.Button) {
                                scope.launch { pager.animateScrollToPage(index) }
                            },
                    )
                }
            }
        }
        Row(
            modifier = Modifier.statusBarsPadding().padding(start = 14.dp, top = 16.dp, end = 14.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Without a back button, the 36dp spacer holds the share button at the right edge,
            // because SpaceBetween would otherwise place a lone child at the start.
            if (onBack != null) NavSquare(RaceIcons.back, "返回", onBack) else Spacer(Modifier.size(36.dp))
            if (onShare != null) NavSquare(RaceIcons.share, "分享", onShare)
        }
        if (urls.size > 1) {
            RaceLabel(
                text = carouselCounter(pager.currentPage, urls.size),
                modifier = Modifier.align(Alignment.BottomStart)
                    .background(RaceColors.paper)
                    .padding(start = 12.dp, top = 7.dp, end = 12.dp, bottom = 6.dp),
                color = RaceColors.ink,
                style = RaceText.mono(size = 11.5f, letterEm = 0.12f),
            )
        }
        // The first padding acts as an outer margin before the border. The 1dp padding and the
        // inner padding then set the text inset within the border.
        if (badge != null) {
            RaceLabel(
                text = badge,
                modifier = Modifier.align(Alignment.BottomEnd).padding(14.dp)
                    .border(1.dp, RaceColors.onInk70).padding(1.dp)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color.White,
                style = RaceText.mono(size = 10.5f, letterEm = 0.16f),
            )
        }
    }
}

@Composable
private fun NavSquare(vector: ImageVector, label: String, onClick: () -> Unit) {
    // A 36dp square tap target holds a 20dp white icon, and the label becomes the icon's content
    // description.
    Box(
        modifier = Modifier.size(36.dp).background(RaceColors.navChip)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(vector, contentDescription = label, modifier = Modifier.size(20.dp), tint = Color.White)
    }
}
