/*
 * Shows one record's detail page and picks the layout from the view model's state: a spinner, a
 * not-found notice, an error with retry, or the record itself. A record whose parsed track has
 * points goes to TrackDetailBody with the replay data, and any other record is drawn as an author
 * row, a record card and an optional stats line. The gallery state is shared by both layouts:
 * tapping an image sets it, and the viewer drawn over the scaffold clears it on dismiss. statsLine
 * turns raw metres and seconds per kilometre into that stats text.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbRecordCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.common.ui.gallery.ImageGalleryViewer
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.profile.profileview.toCardData
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.share.ui.isRecordShareable
import com.rensavan.feature.share.ui.rememberShareLauncher

/** 记录详情：动态 / 自动运动。 */
@Composable
fun RecordDetailScreen(nav: NavController, model: RecordDetailViewModel = koinViewModel()) {
    // Both flows are collected as Compose state, so any new value from the view model recomposes
    // the screen; replay feeds only the track layout.
    val ui by model.ui.collectAsState()
    val replay by model.replay.collectAsState()
    val authHolder = koinInject<AuthStateHolder>()
    // Despite its name this holds the whole AuthState; the guest check is the `is AuthState.Guest`
    // test below.
    val isGuest by authHolder.state.collectAsState()
    val guestPrompt = rememberGuestLoginPrompt(nav)
    // The launcher gets the current guest flag and the login prompt's show function, so it can
    // respond to guests differently when sharing is tapped.
    val share = rememberShareLauncher(nav, isGuest is AuthState.Guest, guestPrompt::show)
    // Null means no gallery is open; both layouts set it when an image is tapped, and the viewer
    // at the bottom resets it.
    var gallery by remember { mutableStateOf<ImageGallery?>(null) }
    // The track's stats block uses RaceText, which reads the fonts RaceTheme provides.
    RaceTheme { Box(Modifier.fillMaxSize()) {
        SbScreenScaffold(
            topBar = {
                val title = if (ui.record?.type == RecordType.AUTO_SESSION) "运动记录" else "动态详情"
                // share entry only for approved records that are shareable for this viewer
                val shareable = ui.record
                    ?.takeIf { it.reviewStatus == "APPROVED" }
                    ?.takeIf { isRecordShareable(ui.myUid, ui.author?.userId, it.visibility.name) }
                SbTopBar(
                    title = title,
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { nav.popBackStackSafely() }, "返回"),
                    trailing = listOfNotNull(
                        shareable?.let {
                            // Shares by kind and id, so this button can only exist once a record
                            // has loaded and passed both checks above; otherwise the trailing list
                            // is empty.
                            IconAction(Icons.Default.Share, { share.open("RECORD", it.id) }, "分享")
                        },
                    ),
                )
            },
        ) { pad: PaddingValues ->
            Box(Modifier.fillMaxSize().padding(pad)) {
                // These are copied to locals so the null checks in the `when` below smart-cast
                // them, and the lambdas capture values that stay fixed for this composition.
                val record = ui.record
                val author = ui.author
                // The branches are tested in order, so loading wins over notFound, and the retry
                // branch catches every other state, including a finished load with no record or no
                // author.
                when {
                    ui.loading -> CircularProgressIndicator(
                        Modifier.align(Alignment.Center),
                        color = SbColors.Brand.primary,
                    )
                    ui.notFound -> Box(Modifier.align(Alignment.Center)) {
                        SbEmptyState(title = "内容已删除或不可见")
                    }
                    record != null && author != null -> {
                        /**
                         * Keyed on the JSON so the track is parsed again only when that string
                         * changes, not on every recomposition.
                         */
                        val track = remember(record.trackJson) { parseTrack(record.trackJson) }
                        if (track.isNotEmpty()) {
                            // A record with any track points gets the full track layout; tapping
                            // the author opens your own profile preview when the author is you, or
                            // their public profile otherwise.
                            TrackDetailBody(
                                record = record,
                                author = author,
                                autoPlayData = replay,
                                onAuthorClick = {
                                    nav.navigateSafely(
                                        if (author.userId == ui.myUid) "profile/me/preview" else "profile/view/${author.userId}",
                                    )
                                },
                                onViewFull = { nav.navigateSafely("routes/replay/${record.id}") },
                                onPreviewImage = { url -> gallery = ImageGallery.of(record.imageUrls, url) },
                                autoPlay = model::takeInlineAutoPlay,
                            )
                        } else {
                            // Records without track points fall back to a plain list of the author
                            // row, the card and the stats line.
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(SbSpacingGenerated.lg),
                                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                            ) {
                                item {
                                    Row(
                                        Modifier.fillMaxWidth().clickable {
                                            // Same routing rule as the track layout: the viewer's
                                            // own uid goes to the profile preview, and any other
                                            // uid goes to that user's profile.
                                            nav.navigateSafely(
                                                if (author.userId == ui.myUid) "profile/me/preview" else "profile/view/${author.userId}",
                                            )
                                        },
                                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // The nickname may be null here; the text beside the
                                        // avatar falls back to a default name in that case.
                                        SbAvatar(imageUrl = author.avatarUrl, size = SbAvatarSize.Md, fallbackText = author.nickname)
                                        Text(
                                            author.nickname ?: "嗒搭用户",
                                            color = SbColors.Neutral.ink,
                                            style = SbTypeGenerated.titleMd,
                                        )
                                    }
                                }
                                // Tapping an image in the card opens the gallery over all of the
                                // record's images, starting at the tapped URL.
                                item {
                                    // Same SbRecordCard as the profile view.
                                    SbRecordCard(
                                        data = record.toCardData(),
                                        onClick = {},
                                        modifier = Modifier.fillMaxWidth(),
                                        onImageClick = { url -> gallery = ImageGallery.of(record.imageUrls, url) },
                                    )
                                }
                                // The stats row is added only when statsLine returns text, meaning
                                // at least one of distance or pace is present.
                                statsLine(record.distanceM, record.paceSecPerKm)?.let { stats ->
                                    item {
                                        Text(
                                            stats,
                                            color = SbColors.Neutral.ink,
                                            style = SbTypeGenerated.bodyMd,
                                        )
                                    }
                                }
                                if (track.isNotEmpty()) {
                                    item {
                                        SbMapView(
                                            state = SbMapState(track),
                                            mode = SbMapMode.View,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(240.dp)
                                                .clip(RoundedCornerShape(SbRadiusGenerated.md)),
                                        )
                                    }
                                }
                            }
                        }
                    }
                    else -> Box(Modifier.align(Alignment.Center)) {
                        // The body shows the view model's error text, and the action calls load
                        // again to retry.
                        SbEmptyState(
                            title = "加载失败",
                            body = ui.error,
                            onAction = model::load,
                            actionLabel = "重试",
                        )
                    }
                }
            }
        }
        // It is drawn after the scaffold inside the same Box, so the viewer covers the whole
        // screen, including the top bar.
        gallery?.let { ImageGalleryViewer(it, onDismiss = { gallery = null }) }
    } }
}

// Distance in km with one decimal and pace as m'ss"/km; null when neither is known.
fun statsLine(distanceM: Int?, paceSecPerKm: Int?): String? = buildList {
    // Integer division truncates rather than rounds: 12345 m gives 12345/100 = 123, then 123/10 =
    // 12 and 123%10 = 3, so the text is "12.3km". 999 m gives "0.9km".
    distanceM?.let { add("距离 ${it / 100 / 10}.${it / 100 % 10}km") }
    // Minutes come from division and seconds from the remainder, padded to two digits: 325 s/km
    // gives 5 and 5, so the text is "5'05"/km". Both parts, when present, are joined with " · ".
    paceSecPerKm?.let { add("配速 ${it / 60}'${(it % 60).toString().padStart(2, '0')}\"/km") }
}.takeIf { it.isNotEmpty() }?.joinToString(" · ")
