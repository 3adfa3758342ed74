/*
 * Renders the user's profile tab. It has a header with avatar, stats and a settings icon, a grid
 * of shortcut entries and a filterable wall of sport records. On top of these sit a post button,
 * toasts, a long-press manage sheet and a delete confirmation. Profile data, upload progress,
 * toasts and the pending-invite count come from MyProfileViewModel, while the filter, visible
 * records, stats and partners come from RecordWallViewModel. Both are reloaded each time the
 * hosting tab turns active. Every user action calls either a caller-supplied navigation lambda or
 * a RecordWallViewModel mutator, whose flows then drive recomposition, and the helpers below build
 * card data and label text.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.DirectionsRun
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MoveToInbox
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbRecordCard
import com.rensavan.design.component.SbRecordCardData
import com.rensavan.design.component.SbRecordCardType
import com.rensavan.design.component.SbRecordPartnerDisplay
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.ui.gallery.ImageGallery
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmTopoPattern
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.profile.avatar.edit.AvatarEditBridge
import com.rensavan.feature.profile.avatar.edit.rememberImageBytesPicker
import com.rensavan.feature.profile.records.data.model.RecordFilter
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.records.wall.RecordWallViewModel
import com.rensavan.feature.profile.ui.UiState
import com.rensavan.feature.route.replay.ui.trackStatsOrNull
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.shell.main.LocalMainTabActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.minus
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point that owns local UI state for the toast, the record being managed, the
 * record awaiting delete confirmation and the partner sheet. That state uses plain remember rather
 * than rememberSaveable, so it is lost on configuration changes. Most callbacks default to no-ops,
 * so a caller that omits one gets a button that does nothing rather than an error.
 */
@Composable
fun MyProfileScreen(
    onSettings: () -> Unit,
    onPost: () -> Unit,
    onOpenRecord: (String) -> Unit,
    onOpenRecordDetail: (String) -> Unit = {},
    onSentInvites: () -> Unit,
    onReceivedInvites: () -> Unit,
    onMyActivities: () -> Unit = {},
    onMyRoutes: () -> Unit = {},
    onStartSport: () -> Unit = {},
    onOpenPartner: (String) -> Unit = {},
    onMyOrders: () -> Unit = {},
    onWorkbench: () -> Unit = {},
    onOpenRecordPartner: (String) -> Unit = {},
    onInvite: () -> Unit = {},
    onShareRecord: (String) -> Unit = {},
    onImagePreview: (ImageGallery) -> Unit = {},
    onAvatarUpdated: () -> Unit = {},
    viewModel: MyProfileViewModel = koinViewModel(),
    wallViewModel: RecordWallViewModel = koinViewModel(),
) {
    // Each StateFlow from either view model is collected into Compose state here, so any emission
    // recomposes the parts of the screen that read it.
    val ui by viewModel.ui.collectAsState()
    val uploading by viewModel.uploading.collectAsState()
    val filter by wallViewModel.filter.collectAsState()
    val records by wallViewModel.visibleRecords.collectAsState()
    val stats by wallViewModel.stats.collectAsState()
    val pendingReceived by viewModel.pendingReceived.collectAsState()
    // The tracker is read only for its supported flag, which decides whether the start-workout
    // entry is added to the grid.
    val tracker: RouteTracker = koinInject()

    // Written both by the view model's toast flow and by the square toggle in the manage sheet;
    // the toast block further down shows it and clears it.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    // The record whose manage sheet is open; null hides the sheet.
    var managingRecord by remember { mutableStateOf<SportRecord?>(null) }
    // Id awaiting delete confirmation; a non-null value shows the dialog, and only its confirm
    // button calls delete.
    var pendingDeleteId by remember { mutableStateOf<String?>(null) }
    // Shared by the LazyColumn and by the post and session stat cells, which scroll it
    // programmatically to the filter row.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val scope = rememberCoroutineScope()
    var showPartnerSheet by remember { mutableStateOf(false) }
    val partners by wallViewModel.partners.collectAsState()

    // Reload whenever this tab becomes the active one.
    val tabActive = com.rensavan.feature.shell.main.LocalMainTabActive.current
    // Keyed on the tab flag, so the effect reruns on every change of that flag. Loading happens on
    // first composition if the tab starts active and on each switch to active, never when the tab
    // is left.
    LaunchedEffect(tabActive) {
        if (tabActive) {
            viewModel.load()
            viewModel.refreshPendingReceived()
            wallViewModel.load()
        }
    }
    // collectLatest copies each emitted message into toastMsg. The effect is keyed on the view
    // model, so the collector restarts only if a different instance is supplied.
    LaunchedEffect(viewModel) { viewModel.toast.collectLatest { toastMsg = it } }

    // Avatar: stash the picked bytes for the editor, then hand off.
    val pickAvatar = rememberImageBytesPicker { bytes ->
        AvatarEditBridge.put(bytes)
        // The picked bytes are stored in AvatarEditBridge before onAvatarUpdated runs, so the
        // bridge already holds them when the callback fires; this lambda starts no upload itself.
        onAvatarUpdated()
    }

    // The outer Box stacks its children, so the status-bar tint, post button and toast declared
    // after the main content draw over it.
    RaceTheme {
        Box(Modifier.fillMaxSize().background(WarmColors.page)) {
            // Only Success builds the list; Error shows the message text, and any other state
            // shows a centered spinner.
            when (val s = ui) {
                is UiState.Success -> {
                    // Created inside the Success branch, so the painter is remembered only while
                    // the profile content is composed.
                    val watermark = rememberVectorPainter(warmTopoPattern)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                    ) {
                        // List item 0 is the profile header. Item order matters because the stat
                        // cells scroll to index 2, which is the filter segment: 0 is the header, 1
                        // the entry grid, 2 the filter.
                        item {
                            val profile = s.data
                            // The watermark Image uses matchParentSize, so it takes the Column's
                            // measured size instead of adding its own height, and Crop fills that
                            // area without distortion.
                            Box(Modifier.fillMaxWidth().background(SbColors.Warm.tint)) {
                                Image(
                                    painter = watermark,
                                    contentDescription = null,
                                    modifier = Modifier.matchParentSize(),
                                    contentScale = ContentScale.Crop,
                                )
                                // statusBarsPadding pushes the header content below the status bar
                                // while the tinted background still extends behind it.
                                Column(
                                    Modifier.fillMaxWidth().statusBarsPadding().padding(SbSpacingGenerated.lg),
                                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                                ) {
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                                    ) {
                                        // Clicks are disabled while an upload is in progress, and
                                        // the spinner is drawn centered over the avatar inside the
                                        // same Box.
                                        Box(
                                            Modifier.clip(CircleShape).clickable(enabled = !uploading, onClick = pickAvatar),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            SbAvatar(profile.avatarUrl, size = SbAvatarSize.Xl, fallbackText = profile.displayName)
                                            if (uploading) CircularProgressIndicator(Modifier.size(20.dp), color = WarmColors.primary, strokeWidth = 2.dp)
                                        }
                                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                            // maxLines = 1 keeps a long display name to one line,
                                            // so the header row height does not grow with it.
                                            Text(profile.displayName, color = SbColors.Neutral.ink, style = RaceText.heavy(19f, letterEm = 0.3f, lh = 1f), maxLines = 1)
                                            // genderLabel returns null for missing or unrecognised
                                            // values, and in that case no chip is rendered.
                                            genderLabel(profile.gender)?.let { InfoChip(it, WarmColors.primary.copy(alpha = 0.12f), WarmColors.primary) }
                                        }
                                        Icon(Icons.Filled.Settings, "设置", modifier = Modifier.size(22.dp).clickable(onClick = onSettings), tint = SbColors.Neutral.ink2)
                                    }
                                    // IntrinsicSize.Min gives the row the height of its tallest
                                    // cell. This lets StatDivider's fillMaxHeight match the cells
                                    // instead of taking the full available height.
                                    Row(
                                        Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // Tapping the post or session count switches the wall
                                        // filter and animates to index 2, bringing the filter row
                                        // and the filtered records into view. The scroll runs in
                                        // the composition's coroutine scope, so it is cancelled if
                                        // the screen leaves composition.
                                        StatCell("${stats.postCount}", "动态", Modifier.weight(1f)) {
                                            wallViewModel.setFilter(RecordFilter.POST)
                                            scope.launch { listState.animateScrollToItem(2) }
                                        }
                                        StatDivider()
                                        StatCell("${stats.sessionCount}", "运动记录", Modifier.weight(1f)) {
                                            wallViewModel.setFilter(RecordFilter.SESSION)
                                            scope.launch { listState.animateScrollToItem(2) }
                                        }
                                        StatDivider()
                                        // The partner count cell opens the partner sheet instead
                                        // of changing the filter.
                                        StatCell("${stats.partnerCount}", "同频同学", Modifier.weight(1f)) { showPartnerSheet = true }
                                    }
                                }
                            }
                        }
                        item {
                            // Rebuilt whenever this item recomposes; with tracking supported it
                            // yields eight entries, otherwise seven.
                            val entries = mineEntries(
                                pendingReceived = pendingReceived,
                                trackerSupported = tracker.supported,
                                onSentInvites = onSentInvites,
                                onReceivedInvites = onReceivedInvites,
                                onMyActivities = onMyActivities,
                                onMyRoutes = onMyRoutes,
                                onStartSport = onStartSport,
                                onMyOrders = onMyOrders,
                                onWorkbench = onWorkbench,
                                onInvite = onInvite,
                            )
                            Column(
                                Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
                                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                            ) {
                                // chunked(4) splits the entries into rows of four: eight entries
                                // give two full rows, seven give rows of four and three.
                                entries.chunked(4).forEach { row ->
                                    Row(Modifier.fillMaxWidth()) {
                                        row.forEach { entry ->
                                            Column(
                                                Modifier.weight(1f).clip(RoundedCornerShape(SbRadiusGenerated.sm)).clickable(onClick = entry.onClick),
                                                horizontalAlignment = Alignment.CenterHorizontally,
                                            ) {
                                                Icon(entry.icon, null, modifier = Modifier.size(24.dp), tint = WarmColors.primary)
                                                Text(entry.label, color = SbColors.Neutral.ink2, fontSize = 11.5.sp)
                                                // Only a positive badge is drawn, and as mineEntries
                                                // builds the list only the received-invites entry
                                                // can carry a nonzero value.
                                                if (entry.badge > 0) Text("${entry.badge}", color = SbColors.Semantic.danger, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                            }
                                        }
                                        // Pads a short last row with weighted spacers so its cells
                                        // keep the same width as in a full row; a row of three
                                        // gets one spacer.
                                        repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                                    }
                                }
                            }
                        }
                        item {
                            // Passing setFilter directly means the segment and the stat cells
                            // drive the same filter state.
                            RecordFilterSegment(filter = filter, onSelect = wallViewModel::setFilter)
                        }
                        // With no visible records the wall shows a single empty-state item, so
                        // index 3 onward holds either this message or the record cards.
                        if (records.isEmpty()) {
                            item {
                                Column(
                                    Modifier.fillMaxWidth().padding(SbSpacingGenerated.xxxl),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                                ) {
                                    Text("还没有动态", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
                                    Text("发第一条动态、记录一次运动、约一场活动，形成专属战绩", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                                }
                            }
                        } else {
                            // Keys are record ids, which must be unique because LazyColumn rejects
                            // duplicate keys at runtime. Auto-recorded sessions open through
                            // onOpenRecord and every other type through onOpenRecordDetail. A long
                            // press selects the record for the manage sheet.
                            items(records, key = { it.id }) { record ->
                                SbRecordCard(
                                    data = record.toCardData(),
                                    onClick = {
                                        if (record.type == RecordType.AUTO_SESSION) onOpenRecord(record.id) else onOpenRecordDetail(record.id)
                                    },
                                    onLongClick = { managingRecord = record },
                                    onImageClick = { url -> ImageGallery.of(record.imageUrls, url)?.let(onImagePreview) },
                                )
                            }
                            // Trailing space lets the last card scroll clear of the floating post
                            // button, which is 66 dp tall plus its bottom padding; it is added
                            // only when records exist.
                            item { Spacer(Modifier.height(96.dp)) }
                        }
                    }

                    // Picking a partner hides the sheet before navigating, so the sheet is closed
                    // when the user comes back.
                    if (showPartnerSheet) {
                        PartnerListSheet(
                            partners = partners,
                            onDismiss = { showPartnerSheet = false },
                            onPick = { uid ->
                                showPartnerSheet = false
                                onOpenPartner(uid)
                            },
                        )
                    }
                }
                is UiState.Error -> Text(s.message, modifier = Modifier.statusBarsPadding().padding(SbSpacingGenerated.lg), color = SbColors.Neutral.ink2)
                else -> Box(
                    Modifier.fillMaxWidth().padding(SbSpacingGenerated.xxxl),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(color = WarmColors.primary) }
            }

            // Warm status-bar tint.
            Box(
                Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .windowInsetsTopHeight(WindowInsets.statusBars)
                    .background(SbColors.Warm.tint)
            )

            // Floating post button.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 18.dp, bottom = SbSpacingGenerated.xl)
                    .size(66.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.8f))
                    .padding(5.dp)
                    .shadow(
                        10.dp,
                        CircleShape,
                        ambientColor = WarmColors.primary.copy(alpha = 0.2f),
                        spotColor = WarmColors.primary.copy(alpha = 0.6f),
                    )
                    .clip(CircleShape)
                    .background(WarmColors.gradient)
                    .clickable { onPost() },
                contentAlignment = Alignment.Center,
            ) {
                // The button's modifier chain first fills a translucent white circle, insets by 5
                // dp, then shadows and fills a smaller gradient circle, drawing a pale ring around
                // the gradient face.
                Icon(Icons.Filled.Edit, contentDescription = "发布动态", modifier = Modifier.size(22.dp), tint = Color.White)
            }

            // The LaunchedEffect is keyed on the message, so a different message restarts the
            // two-second timer. Setting the same string again while it is shown changes no state
            // and does not extend the timer.
            toastMsg?.let { msg ->
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(msg) }
                LaunchedEffect(msg) {
                    delay(2_000)
                    toastMsg = null
                }
            }

            // Long-press record manage sheet.
            managingRecord?.let { managing ->
                SbBottomSheet(onDismiss = { managingRecord = null }) {
                    // Every action clears managingRecord so the sheet closes, and onEdit navigates
                    // only for MANUAL_POST records. The visibility toggle maps SELF_ONLY to PUBLIC
                    // and any other value to SELF_ONLY. The square toast is chosen from the
                    // pre-toggle inSquare captured in managing: a record that was shown in the
                    // square gets the removal message while setInSquare receives false.
                    RecordManageContent(
                        record = managing,
                        onEdit = {
                            managingRecord = null
                            if (managing.type == RecordType.MANUAL_POST) onOpenRecord(managing.id)
                        },
                        onShare = {
                            managingRecord = null
                            onShareRecord(managing.id)
                        },
                        onPin = {
                            managingRecord = null
                            wallViewModel.setPinned(managing.id, !managing.pinned)
                        },
                        onVisibility = {
                            managingRecord = null
                            wallViewModel.setVisibility(managing.id, if (managing.visibility == RecordVisibility.SELF_ONLY) RecordVisibility.PUBLIC else RecordVisibility.SELF_ONLY)
                        },
                        onDelete = {
                            pendingDeleteId = managing.id
                            managingRecord = null
                        },
                        onSquare = {
                            managingRecord = null
                            wallViewModel.setInSquare(managing.id, !managing.inSquare)
                            toastMsg = if (managing.inSquare) "已从广场移除" else "已展示到广场"
                        },
                    )
                }
            }

            // Delete confirmation.
            pendingDeleteId?.let { id ->
                AlertDialog(
                    onDismissRequest = { pendingDeleteId = null },
                    title = { Text("删除这条动态？") },
                    text = { Text("删除后将从广场和好友关注流中移除，无法恢复。") },
                    confirmButton = { TextButton(onClick = { wallViewModel.delete(id); pendingDeleteId = null }) { Text("删除", color = SbColors.Semantic.danger) } },
                    dismissButton = { TextButton(onClick = { pendingDeleteId = null }) { Text("取消", color = SbColors.Neutral.ink2) } },
                )
            }
        }
    }
}

/**
 * Sheet body for one record. Each row's label reflects the record's current pinned, visibility or
 * square flag, so it names the toggle that the row performs. Passing null for onShare drops the
 * share row together with its divider.
 */
@Composable
internal fun RecordManageContent(
    record: SportRecord,
    onEdit: () -> Unit,
    onShare: (() -> Unit)?,
    onPin: () -> Unit,
    onVisibility: () -> Unit,
    onDelete: () -> Unit,
    onSquare: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = SbSpacingGenerated.xl)) {
        ManageActionRow("编辑", SbColors.Neutral.ink, onEdit)
        HorizontalDivider(color = SbColors.Neutral.divider)
        onShare?.let {
            ManageActionRow("分享", SbColors.Neutral.ink, it)
            HorizontalDivider(color = SbColors.Neutral.divider)
        }
        ManageActionRow(if (record.pinned) "取消置顶" else "置顶", SbColors.Neutral.ink, onPin)
        HorizontalDivider(color = SbColors.Neutral.divider)
        // Any visibility other than SELF_ONLY shows the make-private label, matching the fallback
        // branch in the screen's visibility toggle.
        ManageActionRow(if (record.visibility == RecordVisibility.SELF_ONLY) "改回公开" else "设为仅自己可见", SbColors.Neutral.ink, onVisibility)
        HorizontalDivider(color = SbColors.Neutral.divider)
        ManageActionRow(if (record.inSquare) "从广场移除" else "展示到广场", SbColors.Neutral.ink, onSquare)
        HorizontalDivider(color = SbColors.Neutral.divider)
        ManageActionRow("删除动态", SbColors.Semantic.danger, onDelete)
    }
}

/**
 * Full-width clickable text row; clickable comes before padding, so the whole padded area is the
 * touch target and shows the ripple.
 */
@Composable
private fun ManageActionRow(text: String, color: Color = SbColors.Neutral.ink, onClick: () -> Unit) =
    Text(text, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md), color = color, style = SbTypeGenerated.bodyMd)

/**
 * Pill-shaped label; when checked it prepends a 12 dp check icon and uses 6 dp start padding
 * instead of 10 dp.
 */
@Composable
private fun InfoChip(text: String, containerColor: Color, contentColor: Color, checked: Boolean = false) {
    Row(
        Modifier
            .clip(RoundedCornerShape(SbRadiusGenerated.pill))
            .background(containerColor)
            .padding(start = if (checked) 6.dp else 10.dp, top = 2.dp, end = 10.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        if (checked) {
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(12.dp), tint = contentColor)
        }
        Text(text, color = contentColor, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Number over a caption in a rounded, clickable column; the clip comes before clickable, so the
 * ripple follows the rounded corners.
 */
@Composable
private fun StatCell(value: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(
        modifier
            .clip(RoundedCornerShape(SbRadiusGenerated.sm))
            .clickable { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The tnum feature requests tabular figures, so digits keep equal widths as counts change.
        Text(value, color = WarmColors.primary, style = RaceText.heavy(26f, lh = 1.1f).copy(fontFeatureSettings = "tnum"))
        Text(label, color = SbColors.Neutral.ink3, fontSize = 11.5.sp)
    }
}

@Composable
private fun StatDivider() {
    // One-dp vertical rule whose height comes from the parent row's intrinsic height; without a
    // bounded parent height fillMaxHeight would stretch it.
    Box(Modifier.width(1.dp).fillMaxHeight().background(WarmColors.divider))
}

// ─── Filter segment ─────────────────────────────────────────────────────────

/** Record-wall filter: the selected option is a raised white capsule on a gray track. */
@Composable
internal fun RecordFilterSegment(filter: RecordFilter, onSelect: (RecordFilter) -> Unit, modifier: Modifier = Modifier) {
    // The gray track is this clipped, padded row, and each option takes an equal share of its
    // width through weight.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(SbColors.Neutral.divider)
            .padding(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Options appear in this fixed order. Selection is decided by equality with the current
        // filter, so exactly one option is highlighted when the filter is one of these three
        // values and none otherwise.
        listOf(
            RecordFilter.ALL to "全部",
            RecordFilter.POST to "动态",
            RecordFilter.SESSION to "运动记录",
        ).forEach { (value, label) ->
            val selected = filter == value
            val shape = RoundedCornerShape(11.dp)
            // The shadow is added only for the selected option and is applied before clip, so it
            // renders around the capsule instead of being cut off by it. Unselected options are
            // transparent and show the track.
            Box(
                Modifier
                    .weight(1f)
                    .height(34.dp)
                    .then(
                        if (selected) Modifier.shadow(
                            3.dp,
                            shape,
                            ambientColor = WarmColors.shadowAmbient,
                            spotColor = WarmColors.shadowSpot,
                        ) else Modifier
                    )
                    .clip(shape)
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable { onSelect(value) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label, color = if (selected) WarmColors.primary else SbColors.Neutral.ink2,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** The "我的" action entries; the workout entry only appears when route tracking is supported. */
internal fun mineEntries(
    pendingReceived: Int,
    trackerSupported: Boolean,
    onSentInvites: () -> Unit,
    onReceivedInvites: () -> Unit,
    onMyActivities: () -> Unit,
    onMyRoutes: () -> Unit,
    onStartSport: () -> Unit,
    onMyOrders: () -> Unit,
    onWorkbench: () -> Unit,
    onInvite: () -> Unit,
): List<MineEntry> = buildList {
    // Entries are added in a fixed order, which is also their order in the grid, reading row by
    // row; every entry except received has badge 0.
    add(MineEntry("sent", "发出的邀请", Icons.AutoMirrored.Filled.Send, 0, onSentInvites))
    add(MineEntry("received", "收到的邀请", Icons.Filled.MoveToInbox, pendingReceived, onReceivedInvites))
    add(MineEntry("orders", "我的订单", Icons.Filled.ReceiptLong, 0, onMyOrders))
    add(MineEntry("workbench", "我的工作台", Icons.Filled.Dashboard, 0, onWorkbench))
    add(MineEntry("activities", "我的活动", Icons.Filled.Groups, 0, onMyActivities))
    add(MineEntry("routes", "我的路线", Icons.Filled.Map, 0, onMyRoutes))
    add(MineEntry("invite", "邀请好友", Icons.Filled.PersonAdd, 0, onInvite))
    // The workout entry is added last, so when present it lands at the end of the second grid row.
    if (trackerSupported) {
        add(MineEntry("workout", "开始运动", Icons.Filled.DirectionsRun, 0, onStartSport))
    }
}

/**
 * Matching is case-insensitive through uppercase, so "male" and "Male" map like "MALE"; null or
 * any other value yields null.
 */
private fun genderLabel(g: String?): String? = when (g?.uppercase()) {
    "MALE" -> "男生"
    "FEMALE" -> "女生"
    else -> null
}

/**
 * Looks up the enum by exact constant name; an unknown or differently cased string is returned
 * unchanged as the label.
 */
private fun sportLabel(s: String): String {
    return SportType.entries.firstOrNull { it.name == s }?.label ?: s
}

/**
 * Converts both the current time and the given instant into the system default time zone and
 * compares calendar dates, not elapsed hours. A record made at 23:30 and viewed at 00:15 is 45
 * minutes old yet gets the yesterday label. Older dates and future dates fall through to a
 * month-and-day label without a year.
 */
fun epochMillisToDateLabel(epochMillis: Long): String {
    val tz = TimeZone.currentSystemDefault()
    val today = Clock.System.now().toLocalDateTime(tz)
    val d = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(tz)
    val day = d.date
    return when {
        day == today.date -> "今天"
        // Subtracting a one-day DatePeriod from a LocalDate steps back one calendar day, crossing
        // month and year boundaries.
        day == today.date.minus(DatePeriod(days = 1)) -> "昨天"
        else -> "${d.monthNumber}月${d.dayOfMonth}日"
    }
}

/** Maps a [SportRecord] to the shared record-card model. */
internal fun SportRecord.toCardData(): SbRecordCardData = SbRecordCardData(
    id = id,
    cardType = if (type == RecordType.AUTO_SESSION) SbRecordCardType.SESSION else SbRecordCardType.POST,
    dateLabel = epochMillisToDateLabel(sessionDate),
    partner = partner?.let { SbRecordPartnerDisplay(it.uid, it.nickname, it.avatarUrl) },
    sportLabel = sportType?.let { sportLabel(it) },
    text = text,
    imageUrls = imageUrls,
    locationText = locationText,
    durationMinutes = durationMinutes,
    trackStats = trackStatsOrNull(),
)
