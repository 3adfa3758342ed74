/*
 * Builds a group's detail screen in Compose, covering the topic strip, the message stream, the
 * input bar and its overlays. The screen function hoists draft, toast, media-busy, input-panel,
 * location, video and sticker state. It passes these as `State` holders into
 * `GroupDetailPaddedContent`, so the content can both read and write them.
 * `GroupDetailViewModel.ui` and the sticker repository's flow feed the content, and pickers and
 * senders route user actions back to view-model send calls. Effects refresh topics and load
 * stickers, forward view-model toasts, follow the newest message and feed the first visible index
 * to `LoadOlderCollector`. The other composables draw the topic tabs and cards, one message row
 * with its like control, and a faint tilted watermark.
 */
package com.rensavan.feature.group.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.ChatLocationBubble
import com.rensavan.feature.common.ui.ChatMediaThumbnail
import com.rensavan.feature.common.ui.ScrollToBottomOnIme
import com.rensavan.feature.group.api.dto.GroupTopicItemDto
import com.rensavan.feature.im.draft.ChatDraftEffect
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * 群详情页：热门/最新话题与群消息。
 */
@Composable
fun GroupDetailScreen(
    navController: NavController,
    groupName: String,
    memberCount: Int = 0,
    viewModel: GroupDetailViewModel = koinViewModel(),
) {
    // The `State` object itself is kept because the content function takes `uiState`; the `ui`
    // delegate below is only for reads made in this function.
    val uiState = viewModel.ui.collectAsState()
    val ui by uiState
    // Holders like this one are created as `MutableState` objects and then delegated, so the same
    // object can be handed down and edited by the content.
    val draftState = remember { mutableStateOf(TextFieldValue("")) }
    var draft by draftState
    // The key is the "group:" prefix plus the group id, so each group keeps its own draft;
    // `onRestore` writes a saved draft back into the field.
    ChatDraftEffect(chatKey = "group:${viewModel.groupId}", input = draft, onRestore = { draft = it })
    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState
    val mediaBusyState = remember { mutableStateOf(false) }
    var mediaBusy by mediaBusyState
    val inputPanelState = remember { mutableStateOf<SbChatInputPanel?>(null) }
    var inputPanel by inputPanelState
    var pendingTopic by remember { mutableStateOf<String?>(null) }
    val activeLocationState = remember { mutableStateOf<GroupUiMessage?>(null) }
    var activeLocation by activeLocationState
    // 全屏播放中的视频 / 长按待加入表情的图片
    val playingVideoUrl = remember { mutableStateOf<String?>(null) }
    val pendingSticker = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // The count is passed as a lambda, so the current message size is read each time it is needed,
    // not the size at this composition.
    ScrollToBottomOnIme(listState) { ui.messages.size }

    // The first callback mirrors the upload busy flag into `mediaBusy`. On success a "VIDEO"
    // result is sent with its poster, or an empty string when the poster is null; every other type
    // is sent as an image.
    val media = rememberMediaSender(
        { mediaBusy = it },
        { r ->
            r.onSuccess { m ->
                if (m.type == "VIDEO") viewModel.sendVideo(m.url, m.posterUrl ?: "")
                else viewModel.sendImage(m.url)
            }
            // When the exception has no message, a fixed fallback text is shown instead of a null
            // toast.
            r.onFailure { e -> toast = e.message ?: "媒体发送失败" }
        },
    )
    // A pick is sent only when both `lat` and `lng` are present; a pick missing either is dropped
    // with no toast.
    val pickLocation = rememberLocationPicker { picked ->
        if (picked.lat != null && picked.lng != null) viewModel.sendLocation(picked.lat, picked.lng, picked.name)
    }

    val scope = rememberCoroutineScope()
    // The repository comes from Koin, and its `stickers` flow is collected so the sticker list
    // recomposes whenever it changes.
    val stickerRepo: StickerRepository = koinInject()
    val stickerItemsState = stickerRepo.stickers.collectAsState()
    val stickerItems by stickerItemsState
    var stickerError by remember { mutableStateOf<String?>(null) }
    // The avatar picker is reused with biz "IM_IMAGE" to pick and upload one image. Its
    // `onUploading` is ignored, so no busy state is shown. The returned URL is added to the
    // sticker set inside `scope.launch`, because the result callback is not a coroutine.
    val pickSticker = rememberAvatarPicker(
        onUploading = {},
        onResult = { r ->
            r.onSuccess { url -> scope.launch { stickerRepo.add(url) } }
            r.onFailure { e -> toast = e.message ?: "表情添加失败" }
        },
        biz = "IM_IMAGE",
    )

    // Keyed on `Unit`, so this runs once while the screen stays in composition. Stickers load only
    // after `refreshTopics` returns, since both calls run in one coroutine.
    LaunchedEffect(Unit) {
        viewModel.refreshTopics()
        stickerRepo.load()
    }
    // Keyed on the view model, so collection restarts only if a different view model is supplied.
    // Each emitted toast replaces the current one.
    LaunchedEffect(viewModel) { viewModel.toast.collectLatest { toast = it } }
    // Keyed on the last message id, so appending a message scrolls down but prepending older ones
    // does not. For example, loading ten older messages leaves the last id unchanged, and the list
    // stays where the user is reading.
    LaunchedEffect(ui.messages.lastOrNull()?.id) {
        // The guard matters because an empty list would give index -1.
        if (ui.messages.isNotEmpty()) listState.scrollToItem(ui.messages.size - 1)
    }
    LaunchedEffect(listState) {
        // `snapshotFlow` emits only when `firstVisibleItemIndex` actually changes, so the
        // collector sees distinct index values as the user scrolls.
        snapshotFlow { listState.firstVisibleItemIndex }.collect(LoadOlderCollector(viewModel))
    }

    val stream = SbColors.Chat.bg
    // The top bar and the scaffold share the chat background, and a blank group name falls back to
    // a fixed title. `GroupDetailPaddedContent` returns a function of the scaffold padding, which
    // is applied at once with `pad`.
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = groupName.ifBlank { "群详情" },
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回"),
                containerColor = stream,
            )
        },
        containerColor = stream,
    ) { pad ->
        // 话题区、消息列表、输入栏与各叠层
        GroupDetailPaddedContent(
            media, pickLocation, viewModel, pickSticker, scope, stickerRepo, memberCount, uiState, listState,
            playingVideoUrl, activeLocationState, pendingSticker, navController, mediaBusyState, inputPanelState,
            draftState, stickerItemsState, toastState,
        )(pad)
    }
}

/**
 * A text tab with an underline bar that is 28dp wide when selected and 0dp otherwise. The 2dp bar
 * always takes its height, so switching tabs never changes the row height.
 */
@Composable
private fun UnderlineTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(bottom = SbSpacingGenerated.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text,
            color = if (selected) SbColors.Neutral.ink else SbColors.Neutral.ink3,
            style = SbTypeGenerated.titleMd,
        )
        Spacer(Modifier.height(SbSpacingGenerated.xs))
        Box(
            Modifier
                .width(if (selected) 28.dp else 0.dp)
                .height(2.dp)
                .background(SbColors.Brand.primary),
        )
    }
}

/**
 * Two tabs map to `onHot(true)` and `onHot(false)`, so `hot` alone decides which one is
 * underlined.
 */
@Suppress("LongParameterList")
@Composable
internal fun TopicSection(
    list: List<GroupTopicItemDto>,
    hot: Boolean,
    loading: Boolean,
    onHot: (Boolean) -> Unit,
    onSelectTopic: (GroupTopicItemDto) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.sm)) {
        Row(
            Modifier.padding(horizontal = SbSpacingGenerated.lg).fillMaxWidth().background(SbColors.Neutral.surface),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            UnderlineTab("热门", hot, { onHot(true) })
            UnderlineTab("最新", !hot, { onHot(false) })
            if (loading) {
                // The weighted spacer pushes the spinner to the row's far end, after the tabs.
                Spacer(Modifier.weight(1f))
                CircularProgressIndicator(
                    Modifier.sizeIn(maxWidth = 16.dp, maxHeight = 16.dp),
                    strokeWidth = 2.dp,
                    color = SbColors.Brand.primary,
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(SbColors.Neutral.divider))
        Spacer(Modifier.height(SbSpacingGenerated.sm))
        // While loading with an empty list nothing is shown, and the empty-state hint appears only
        // once loading ends.
        if (list.isEmpty()) {
            if (!loading) Text(
                "暂无话题，点右下角发起第一个话题吧",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
                modifier = Modifier.padding(horizontal = SbSpacingGenerated.lg),
            )
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                // Items are keyed by topic id, and Compose rejects duplicate keys, so each id must
                // be unique within `list`.
                items(list, key = { it.id }) { t ->
                    TopicCard(t) { onSelectTopic(t) }
                }
            }
        }
    }
}

@Composable
internal fun TopicCard(topic: GroupTopicItemDto, onClick: () -> Unit) {
    // Card width stays between 140dp and 220dp, so long titles are cut rather than widening the
    // row.
    SbCard(
        modifier = Modifier.widthIn(min = 140.dp, max = 220.dp),
        onClick = onClick,
        padding = SbSpacingGenerated.md,
    ) {
        Column {
            // The cover image and its spacer appear only when `coverImageUrl` is non-null.
            topic.coverImageUrl?.let {
                AsyncImage(
                    model = it,
                    contentDescription = "话题封面",
                    modifier = Modifier.fillMaxWidth().height(88.dp).clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // `fill = false` lets a short title take only its own width, so the recruit chip
                // sits right after it; a long title shrinks to one line.
                Text(topic.title, Modifier.weight(1f, fill = false), color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd, maxLines = 1)
                if (topic.hasRecruit) {
                    Spacer(Modifier.width(SbSpacingGenerated.xs))
                    SbChip("召集", selected = true)
                }
            }
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text("${topic.replyCount} 回复", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
            topic.locationText?.let {
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text("📍 $it", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm, maxLines = 1)
            }
        }
    }
}

/**
 * The button comes first, and the text takes the remaining width on a single line.
 */
@Composable
internal fun TopicStreamHeader(text: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        TextButton(onClick = onClick) { Text("发起话题") }
        Spacer(Modifier.width(SbSpacingGenerated.xs))
        Text(text, Modifier.weight(1f), color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd, maxLines = 1)
    }
}

@Composable
internal fun GroupMessageItem(
    message: GroupUiMessage,
    currentUid: String?,
    onLike: () -> Unit,
    onVideoClick: (String) -> Unit,
    onLocationClick: () -> Unit = {},
    onImageClick: (String) -> Unit = {},
) {
    // A message counts as the user's own only when a uid is known and matches, so a null
    // `currentUid` treats every message as someone else's.
    val mine = currentUid != null && message.uid == currentUid

    Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
        Text(GroupDetailViewModel.displayName(message.uid, currentUid), color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
        Spacer(Modifier.height(2.dp))
        // `removed` is checked first, so a withdrawn message shows the withdrawn label whatever
        // its type.
        when {
            message.removed -> Surface(
                modifier = Modifier.widthIn(max = 280.dp),
                color = SbColors.Neutral.divider,
            ) {
                Text(
                    "消息已撤回",
                    modifier = Modifier.padding(SbSpacingGenerated.sm),
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                )
            }
            message.type == "IMAGE" -> {
                ChatMediaThumbnail(message.content, "图片", onClick = { onImageClick(message.content) })
            }
            message.type == "VIDEO" -> {
                // The thumbnail uses `mediaUrl` when present and falls back to `content`, but a
                // tap always passes `content` to `onVideoClick`.
                val mediaUrl = message.mediaUrl ?: message.content
                ChatMediaThumbnail(mediaUrl, "视频", isVideo = true, onClick = { onVideoClick(message.content) })
            }
            message.type == "LOCATION" -> {
                ChatLocationBubble(message.content, message.mediaUrl, mine, onLocationClick)
            }
            else -> MessageTextBubble(message.content, mine)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (message.pending) "发送中…" else formatMessageTime(message.createdAt),
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelSm,
            )
            // Pending and removed messages get no like button. The count appears only when it is
            // above zero, so zero likes leaves just the icon.
            if (!message.pending && !message.removed) {
                // 点赞
                IconButton(onClick = onLike) {
                    Icon(
                        if (message.liked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = "点赞",
                        modifier = Modifier.sizeIn(maxWidth = 16.dp, maxHeight = 16.dp),
                        tint = if (message.liked) SbColors.Brand.primary else SbColors.Neutral.ink3,
                    )
                }
                if (message.likeCount > 0) Text(message.likeCount.toString(), color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm)
            }
        }
    }
}

@Composable
private fun MessageTextBubble(text: String, mine: Boolean) {
    // The user's own messages get the brand color at 15% alpha; other messages use the neutral
    // surface.
    val bg = if (mine) SbColors.Brand.primary.copy(alpha = 0.15f) else SbColors.Neutral.surface
    Surface(color = bg, tonalElevation = 1.dp, modifier = Modifier.widthIn(max = 280.dp)) {
        Text(text, modifier = Modifier.padding(SbSpacingGenerated.sm), color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd)
    }
}

// 消息时间：MM-dd HH:mm（本地时区）。
private fun formatMessageTime(ms: Long): String {
    // The timestamp is converted in the device's current zone and the year is dropped. For
    // example, epoch 0 in a UTC zone yields "01-01 00:00", and each field is zero-padded to two
    // digits.
    val ldt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    return ldt.monthNumber.toString().padStart(2, '0') + "-" +
        ldt.dayOfMonth.toString().padStart(2, '0') + " " +
        ldt.hour.toString().padStart(2, '0') + ":" +
        ldt.minute.toString().padStart(2, '0')
}

/**
 * 低透明度水印叠层：左上、中心、右下三处，倾斜显示。
 */
@Composable
internal fun WatermarkOverlay(text: String) {
    // At 6% alpha the text stays barely visible over the content beneath it.
    val color = SbColors.Neutral.ink.copy(alpha = 0.06f)
    Box(Modifier.fillMaxSize()) {
        // All three copies use the same -30° tilt. The corner copies are inset 32dp horizontally
        // and 72dp vertically, so they stay clear of the screen edges.
        Text(text, color = color, style = SbTypeGenerated.headlineLg, modifier = Modifier.align(Alignment.TopStart).padding(start = 32.dp, top = 72.dp).rotate(-30f))
        Text(text, color = color, style = SbTypeGenerated.headlineLg, modifier = Modifier.align(Alignment.Center).rotate(-30f))
        Text(text, color = color, style = SbTypeGenerated.headlineLg, modifier = Modifier.align(Alignment.BottomEnd).padding(end = 32.dp, bottom = 72.dp).rotate(-30f))
    }
}
