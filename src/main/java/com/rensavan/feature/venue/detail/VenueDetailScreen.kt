/*
 * Renders one venue's detail page from the view model's UI state, and loads the data for the given
 * id on entry. Three overlays are driven by screen-local flags held with remember: the booking
 * grid sheet, a fullscreen image viewer and a map viewer. The auth state decides whether the
 * booking button opens the sheet or shows the login prompt. The body goes through a fixed order of
 * states: feature disabled, first-load spinner, empty or error state with retry, then the
 * scrollable detail list. Whether the venue is public and free changes the title and the labels,
 * and it removes the booking and related-activity sections.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LocationViewerOverlay
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.share.ui.rememberShareLauncher
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.api.dto.isPublicFree
import com.rensavan.feature.venue.booking.grid.VenueGridSheet
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view model defaults to one resolved through Koin, so callers usually pass only the
 * NavController and the venue id. A caller can still inject its own view model.
 */
@Composable
fun VenueDetailScreen(
    navController: NavController,
    venueId: String,
    vm: VenueDetailViewModel = koinViewModel(),
) {
    // Collected as Compose state, so each new UI value from the view model recomposes the screen,
    // including the overlays below.
    val ui by vm.ui.collectAsState()
    // These flags live only in this composition. remember keeps them across recompositions, but
    // they reset when the screen leaves composition. A null image URL means no fullscreen image is
    // shown.
    var showGridSheet by remember { mutableStateOf(false) }
    var fullscreenImageUrl by remember { mutableStateOf<String?>(null) }
    var showMap by remember { mutableStateOf(false) }
    val authHolder = koinInject<AuthStateHolder>()
    // isGuest is recomputed from the latest auth state on each recomposition, so the booking
    // button and the share launcher see a login or logout without reloading the venue.
    val guestAuthState by authHolder.state.collectAsState()
    val isGuest = guestAuthState is AuthState.Guest
    val loginPrompt = rememberGuestLoginPrompt(navController)
    // The share launcher receives the guest flag and a callback that opens the same login prompt
    // the booking button uses.
    val detailShare = rememberShareLauncher(navController, isGuest) { loginPrompt.show() }

    // Keyed on venueId, so the load runs on first composition and again only when the id changes,
    // not on every recomposition.
    LaunchedEffect(venueId) { vm.load(venueId) }

    // 网格选位 sheet
    if (showGridSheet) {
        // The sheet is composed before the feature check. On prepay it closes itself first, then
        // navigates. With example values order "o1", transaction "t9", full 24 and partial 50, the
        // route becomes venue-mock-pay/o1/t9?refundFullHours=24&refundPartialPct=50.
        VenueGridSheet(
            venueId = venueId,
            onDismiss = { showGridSheet = false },
            onPrepay = { orderId, prepay, full, partial ->
                showGridSheet = false
                navController.navigate(
                    "venue-mock-pay/${orderId}/${prepay.paymentTxnId}" +
                        "?refundFullHours=$full&refundPartialPct=$partial",
                )
            },
        )
    }

    // When this flag is set, the early return skips the scaffold and both overlays, so only the
    // coming-soon page and any open grid sheet are drawn.
    if (ui.featureOff) {
        ComingSoonScreen("找场地即将开放", "附近运动场地与场馆一站找齐，约好就来。")
        return
    }

    // The outer Box stacks the scaffold and the overlays, and children drawn later sit on top. So
    // the map overlay covers the image viewer, which covers the page.
    Box(modifier = Modifier.fillMaxSize()) {
        // The top bar keeps the non-public title while the venue is null and switches only once a
        // public free venue has loaded. The share action appears only when the status is exactly
        // "APPROVED". Any other status, or a null venue, gives an empty trailing list.
        SbScreenScaffold(
            topBar = {
                val venue = ui.venue
                val pageTitle = if (venue != null && venue.isPublicFree()) "场地详情" else "场馆详情"
                SbTopBar(
                    title = pageTitle,
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回"),
                    trailing = ui.venue
                        ?.takeIf { it.status == "APPROVED" }
                        ?.let { v ->
                            listOf(
                                IconAction(Icons.Filled.Share, { detailShare.open("VENUE", v.id) }, "分享"),
                            )
                        }
                        .orEmpty(),
                )
            },
            containerColor = SbColors.Neutral.background,
        ) { pad ->
            Box(modifier = Modifier.fillMaxSize()) {
                // The spinner shows only while nothing has loaded yet. If a reload runs while a
                // venue is already present, the old content stays visible.
                if (ui.loading && ui.venue == null) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = SbColors.Brand.primary)
                    }
                } else if (ui.venue == null) {
                    // Reached when loading has ended with no venue. The title depends on whether
                    // an error is set, and the body shows the error text or a fallback. Retry
                    // calls the same load as the launch effect.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        SbEmptyState(
                            title = if (ui.error != null) "加载失败" else "未找到",
                            body = ui.error ?: "该场馆暂无数据",
                            actionLabel = "重试",
                            onAction = { vm.load(venueId) },
                        )
                    }
                } else {
                    // This branch is reached only after both earlier branches found the venue
                    // non-null, which the non-null assertion relies on.
                    val v = ui.venue!!
                    val isPublicFree = v.isPublicFree()
                    // Side padding comes from the spacing scale, while top and bottom come from
                    // the scaffold. This lets the first and last items clear the top bar and the
                    // bottom inset.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(
                            start = SbSpacingGenerated.lg,
                            end = SbSpacingGenerated.lg,
                            top = pad.calculateTopPadding(),
                            bottom = pad.calculateBottomPadding(),
                        ),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                    ) {
                        // 封面图，点击全屏查看
                        v.coverUrl?.takeIf { it.isNotBlank() }?.let { url ->
                            item {
                                // A null or blank cover URL emits no item at all. Tapping the
                                // cover makes it the fullscreen image.
                                AsyncImage(
                                    model = url,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(200.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                        .clickable { fullscreenImageUrl = url },
                                    contentScale = ContentScale.Crop,
                                )
                            }
                        }
                        // Thumbnails are fixed 96dp squares in a horizontal lazy row, nested as
                        // one item of the outer column. Tapping a thumbnail opens that URL
                        // fullscreen.
                        if (v.imageUrls.isNotEmpty()) {
                            item {
                                LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                    items(v.imageUrls) { url ->
                                        AsyncImage(
                                            model = url,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .size(96.dp)
                                                .clip(RoundedCornerShape(8.dp))
                                                .clickable { fullscreenImageUrl = url },
                                            contentScale = ContentScale.Crop,
                                        )
                                    }
                                }
                            }
                        }
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                Text(v.name, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
                                if (isPublicFree) {
                                    VenueBadge("公共场地")
                                }
                            }
                        }
                        // Public free venues hide the booking block and the venue's dynamics.
                        // They show a badge and the "open hours" wording instead.
                        // Blank hours are treated like null and hide the row.
                        v.businessHours?.takeIf { it.isNotBlank() }?.let { hours ->
                            item {
                                VenueMetaRow(
                                    Icons.Filled.Schedule,
                                    if (isPublicFree) "开放时间：$hours" else "营业时间：$hours",
                                )
                            }
                        }
                        // Facility badges sit in a plain Row, one badge per facility string, in
                        // list order.
                        if (v.facilities.isNotEmpty()) {
                            item {
                                Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                    v.facilities.forEach { facility -> VenueBadge(facility) }
                                }
                            }
                        }
                        // 点击地址打开地图
                        item {
                            // The address row is always emitted, even for a blank address. The
                            // clickable modifier goes to the whole row, icon included, so tapping
                            // anywhere on it opens the map.
                            VenueMetaRow(
                                Icons.Filled.Place,
                                v.address,
                                modifier = Modifier.clickable { showMap = true },
                            )
                        }
                        // As with the hours row, a null or blank intro drops the whole section,
                        // heading included.
                        v.intro?.takeIf { it.isNotBlank() }?.let { intro ->
                            item {
                                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                    Text(
                                        if (isPublicFree) "场地介绍" else "场馆介绍",
                                        style = SbTypeGenerated.titleMd,
                                        color = SbColors.Neutral.ink,
                                    )
                                    Text(intro, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                                }
                            }
                        }
                        if (!isPublicFree) {
                            item {
                                Text("在线预订", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
                            }
                            item {
                                Text("选择日期与时段，按小时计费", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                            }
                            // 游客先提示登录，否则打开选位 sheet
                            item {
                                Button(
                                    onClick = { if (isGuest) loginPrompt.show() else showGridSheet = true },
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text("选场预订")
                                }
                            }
                        }
                        // The header is emitted even when dynamics is empty, which leaves just
                        // the title.
                        if (!isPublicFree) {
                            item {
                                Text("关联活动", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
                            }
                            item {
                                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                    // Each entry becomes one text line. A null content renders as
                                    // an empty string instead of skipping the entry.
                                    ui.dynamics.forEach { e ->
                                        Text(
                                            e.content.orEmpty(),
                                            style = SbTypeGenerated.bodyMd,
                                            color = SbColors.Neutral.ink2,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 全屏图片
        val fullCurrentUrl = fullscreenImageUrl
        // The URL is copied into a local val because a delegated property cannot be smart-cast.
        // The local keeps it non-null for the image below.
        if (fullCurrentUrl != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.Center,
            ) {
                // Fit scaling shows the whole image on the black backdrop. Tapping the image or
                // the close button clears the URL, which removes the viewer.
                AsyncImage(
                    model = fullCurrentUrl,
                    contentDescription = "图片",
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable { fullscreenImageUrl = null },
                    contentScale = ContentScale.Fit,
                )
                // 关闭按钮在右上角
                IconButton(
                    onClick = { fullscreenImageUrl = null },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .systemBarsPadding()
                        .padding(SbSpacingGenerated.md),
                ) {
                    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
                }
            }
        }

        // 全屏地图覆盖层
        val mapVenue = ui.venue
        // The overlay needs a loaded venue as well as the flag. The venue is read from the current
        // UI state, so the overlay uses the latest coordinates and name.
        if (showMap && mapVenue != null) {
            LocationViewerOverlay(
                lat = mapVenue.lat,
                lng = mapVenue.lng,
                name = mapVenue.name,
                onDismiss = { showMap = false },
            )
        }

    }
}

/**
 * The icon is fixed at 16dp and has no content description, so only the text describes the row.
 * Icon and text are centred vertically with a small gap.
 */
@Composable
private fun VenueMetaRow(icon: ImageVector, text: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = SbColors.Neutral.ink3)
        Text(text, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
    }
}

@Composable
private fun VenueBadge(text: String, modifier: Modifier = Modifier) {
    // Clip comes before background, so the tint is cut to a pill shape (50 percent corner radius).
    // Padding comes after background, so the tinted area includes the padding. The fill is the
    // text colour at 13 percent alpha.
    Text(
        text,
        style = SbTypeGenerated.labelSm,
        color = SbColors.Brand.secondary,
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(SbColors.Brand.secondary.copy(alpha = 0.13f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
