/*
 * Renders one chat conversation. ChatScreen collects the ViewModel's flows and keeps local UI
 * state for search, the input panel, menus, toasts and full-screen viewers, then builds a scaffold
 * with the message list and input bar. Bubble callbacks only set that local state. The sheets and
 * overlays are emitted after the scaffold whenever their state is non-null or true. MessageBubble
 * chooses one renderer per message by type and recall flag, and places the avatar on the sender's
 * side.
 */
package com.rensavan.feature.im.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mood
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.core.platform.epochMillis
import com.rensavan.core.share.ShareCard
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbChatBackground
import com.rensavan.design.component.SbChatBubble
import com.rensavan.design.component.SbChatInputBar
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSheetMenuRow
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.component.chatBackgroundColor
import com.rensavan.design.component.isChatBackgroundImage
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.AnimatedNetworkImage
import com.rensavan.feature.common.ui.ChatLocationBubble
import com.rensavan.feature.common.ui.ChatMediaThumbnail
import com.rensavan.feature.common.ui.LocationViewerOverlay
import com.rensavan.feature.common.ui.ScrollToBottomOnIme
import com.rensavan.feature.common.ui.parseLocation
import com.rensavan.feature.im.data.model.ChatMessage
import com.rensavan.feature.im.data.model.MessageType
import com.rensavan.feature.im.draft.ChatDraftEffect
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.im.video.VideoPlayer
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.bind.TrackBindingRepository
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.share.ui.ShareCardBubble
import com.rensavan.feature.share.ui.shouldRenderShareCard

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Every ViewModel flow is collected into Compose state, so any emission recomposes this screen.
 * Koin injects the route tracker, the binding repository, the record view model and, further down,
 * the sticker repository.
 */
@Composable
fun ChatScreen(
    navController: NavController,
    viewModel: ChatViewModel = koinViewModel(),
) {
    val messages by viewModel.messages.collectAsState()
    val selfId by viewModel.selfId.collectAsState()
    val peerLastReadId by viewModel.peerLastReadId.collectAsState()
    val imageSending by viewModel.imageSending.collectAsState()
    val peer by viewModel.peer.collectAsState()
    val workoutTracker: RouteTracker = koinInject()
    val workoutBinding: TrackBindingRepository = koinInject()
    val recordVm: RouteRecordViewModel = koinInject()
    var workoutTarget by remember { mutableStateOf<BindTarget?>(null) }

    val selfAvatar by viewModel.selfAvatarUrl.collectAsState()
    val selfNickname by viewModel.selfNickname.collectAsState()
    val femaleGateBanner by viewModel.femaleGateBanner.collectAsState()
    // This is read as a plain property rather than a collected flow, and its only use is disabling
    // the send button in the input bar.
    val maleGateWaiting = viewModel.maleGateWaiting
    val gender by viewModel.gender.collectAsState()
    // Own bubbles are tinted by gender: FEMALE gets selfFemale, and any other value, including a
    // still-null gender, gets selfMale.
    val selfBubbleColor = if (gender == Gender.FEMALE) SbColors.Chat.selfFemale else SbColors.Chat.selfMale

    val pinned by viewModel.pinned.collectAsState()
    val muted by viewModel.muted.collectAsState()
    // 聊天背景：预设主题 id 或图片
    val chatBackground by viewModel.chatBackground.collectAsState()
    val chatBgColor = chatBackgroundColor(chatBackground)
    var input by remember { mutableStateOf(TextFieldValue("")) }
    // The draft is keyed as "im:" plus the conversation id, so each conversation keeps its own
    // draft; the setter lets the effect replace the field's value.
    ChatDraftEffect("im:${viewModel.conversationId}", input, { input = it })
    // 全屏查看的图片 / 播放中的视频 / 查看中的位置消息
    var previewImageUrl by remember { mutableStateOf<String?>(null) }
    var playingVideoUrl by remember { mutableStateOf<String?>(null) }
    var viewingLocation by remember { mutableStateOf<ChatMessage?>(null) }
    var showChatMenu by remember { mutableStateOf(false) }
    var showBgSheet by remember { mutableStateOf(false) }
    // 搜索聊天记录：仅在本地过滤文本消息
    var searching by remember { mutableStateOf(false) }
    var searchQuery by remember { mutableStateOf("") }
    // Filtering applies only while searching with a non-blank query, and it keeps non-recalled
    // TEXT messages whose body contains the query, ignoring case. A null body counts as empty and
    // never matches. Example: the query "hi" keeps "Oh HI there" but drops image messages and
    // recalled texts, and a blank query shows the full list.
    val visibleMessages = if (searching && searchQuery.isNotBlank()) {
        messages.filter {
            it.type == MessageType.TEXT && !it.isRecalled && (it.body ?: "").contains(searchQuery, ignoreCase = true)
        }
    } else messages

    var toastMsg by remember { mutableStateOf<String?>(null) }
    var inputPanel by remember { mutableStateOf<SbChatInputPanel?>(null) }
    // True only while the PLUS panel is selected; it is a key of the effect below, so opening or
    // closing that panel re-runs the lookup.
    val workoutPanelOpen = inputPanel == SbChatInputPanel.PLUS

    // 打开“+”面板时查找与对方可绑定的运动邀请
    LaunchedEffect(peer?.peerUserId, workoutPanelOpen) {
        // The target is cleared first, so closing the panel or changing peer never leaves an
        // invite from the previous state visible.
        workoutTarget = null
        if (!workoutPanelOpen) return@LaunchedEffect
        val peerUserId = peer?.peerUserId ?: return@LaunchedEffect
        if (!workoutTracker.supported) return@LaunchedEffect
        val now = epochMillis()
        // The current time is passed as both time arguments, and only the first candidate whose
        // kind is "INVITE" is used; the result is null when none matches.
        workoutTarget = workoutBinding.candidates(now, now, peerUserId).firstOrNull { it.kind == "INVITE" }
    }

    // 对方已读到的最后一条自己发出的消息
    val lastReadSelfId = remember(messages, selfId, peerLastReadId) {
        // Copying the delegated state into a local allows the null check to smart-cast it for the
        // comparison below.
        val readId = peerLastReadId
        if (selfId != null && readId != null) {
            // This picks the last own message in list order whose id is at most the peer's read
            // id. Example: own ids 3, 5 and 8 with readId 6 give 5, so only message 5 shows the
            // read label. If either id is missing, no label is shown.
            messages.lastOrNull { it.senderId == selfId && it.id <= readId }?.id
        } else null
    }

    val listState = rememberLazyListState()
    // The message count is passed as a lambda, so the helper reads the current size each time it
    // calls it.
    ScrollToBottomOnIme(listState) { messages.size }

    // setMediaSending receives the busy flag. On success the upload result goes to
    // onMediaUploaded, and on failure the exception message, or a fallback text, becomes the
    // toast.
    val mediaSender = rememberMediaSender(
        viewModel::setMediaSending,
        { result ->
            result.onSuccess { viewModel.onMediaUploaded(it) }
                .onFailure { e -> toastMsg = e.message ?: "媒体发送失败" }
        },
    )
    // A picked place is sent only when both latitude and longitude are present; otherwise the pick
    // is dropped without a message.
    val locationPicker = rememberLocationPicker { picked ->
        if (picked.lat != null && picked.lng != null) viewModel.sendLocation(picked.lat, picked.lng, picked.name)
    }
    var bgUploading by remember { mutableStateOf(false) }
    // The image picker is reused with the "CHAT_BG" tag. Its busy flag feeds the background
    // sheet's uploading indicator, and a successful upload is stored as the chat background.
    val pickChatBg = rememberAvatarPicker(
        { bgUploading = it },
        { result ->
            result.onSuccess {
                viewModel.setChatBackground(it)
                toastMsg = "聊天背景已更新"
            }.onFailure { e -> toastMsg = e.message ?: "背景上传失败" }
        },
        "CHAT_BG",
    )
    // Image backgrounds are drawn behind the list by SbChatBackground, while theme backgrounds
    // only tint the scaffold and top bar through chatBgColor.
    val chatBackgroundImage = isChatBackgroundImage(chatBackground)

    val scope = rememberCoroutineScope()
    val stickerRepo: StickerRepository = koinInject()
    val stickers by stickerRepo.stickers.collectAsState()
    // The Unit key runs the load once each time the screen enters composition.
    LaunchedEffect(Unit) { stickerRepo.load() }
    // 长按图片后待加入表情的 URL
    var pendingSticker by remember { mutableStateOf<String?>(null) }
    // The busy callback is a no-op, so no progress is shown while a sticker uploads. addSticker is
    // launched in the composition scope, which cancels it if the screen leaves composition.
    val pickSticker = rememberAvatarPicker(
        { },
        { result ->
            result.onSuccess { url ->
                scope.launch { addSticker(stickerRepo, url) }
            }.onFailure { e -> toastMsg = e.message ?: "表情添加失败" }
        },
        "IM_IMAGE",
    )

    // Each toast from the ViewModel replaces the current one; keying on viewModel restarts
    // collection only if the instance changes.
    LaunchedEffect(viewModel) {
        viewModel.toast.collectLatest { toastMsg = it }
    }
    // Keyed on the count, so the list animates to the newest message when one is added or removed,
    // but not when an existing message changes.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    // markActive runs on entry and markInactive on exit. When conversationId changes, the old
    // effect is disposed, calling markInactive, before markActive runs for the new id.
    DisposableEffect(viewModel.conversationId) {
        viewModel.markActive()
        onDispose { viewModel.markInactive() }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = peer?.peerNickname ?: "聊天",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
                trailing = listOf(
                    IconAction(
                        icon = Icons.Filled.MoreVert,
                        onClick = { showChatMenu = true },
                        contentDescription = "聊天设置",
                    ),
                ),
                containerColor = chatBgColor,
            )
        },
        containerColor = chatBgColor,
    ) { inner ->
        Column(
            modifier = Modifier.padding(inner).fillMaxSize(),
        ) {
            // This banner shows only while the ViewModel's femaleGateBanner flag is true.
            if (femaleGateBanner) {
                Text(
                    "好友申请成功，请等待对方通过",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.sm),
                )
            }
            // The search row appears only in search mode. Close both leaves search and clears the
            // query, so the full list returns.
            if (searching) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        singleLine = true,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = {
                        searching = false
                        searchQuery = ""
                    }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            }

            // weight(1f) gives the list all the height left between the banner or search row and
            // the input bar. The background image is emitted first, so the list draws over it.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (chatBackgroundImage) {
                    SbChatBackground(chatBackground, Modifier.fillMaxSize())
                }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().padding(horizontal = SbSpacingGenerated.sm),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    // Items are keyed by message id, so ids must be unique within the visible
                    // list, because LazyColumn rejects duplicate keys.
                    items(visibleMessages, key = { it.id }) { msg ->
                        val isSelf = msg.senderId == selfId
                        MessageBubble(
                            message = msg,
                            isSelf = isSelf,
                            showRead = isSelf && msg.id == lastReadSelfId,
                            selfBubbleColor = selfBubbleColor,
                            peerNickname = peer?.peerNickname,
                            peerAvatarUrl = peer?.peerAvatarUrl,
                            selfNickname = selfNickname,
                            selfAvatarUrl = selfAvatar,
                            onImageClick = { previewImageUrl = it },
                            onVideoClick = { playingVideoUrl = it },
                            onLocationClick = { viewingLocation = msg },
                            onImageLongPress = { pendingSticker = it },
                        )
                    }
                }
            }

            if (imageSending) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // The toast stays until it is tapped or replaced by a newer message.
            toastMsg?.let { msg ->
                Text(
                    msg,
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.fillMaxWidth().clickable { toastMsg = null }.padding(SbSpacingGenerated.sm),
                )
            }

            // Sending is disabled while maleGateWaiting is true, and workoutTarget is null unless
            // the PLUS panel found an invite.
            SbChatInputBar(
                value = input,
                onValueChange = { input = it },
                panel = inputPanel,
                onPanelChange = { inputPanel = it },
                sendEnabled = !maleGateWaiting,
                onSend = {
                    val text = input.text.trim()
                    if (text.isNotEmpty()) {
                        // Only trimmed, non-empty text is sent, and the field is cleared
                        // afterwards; input made only of spaces is neither sent nor cleared.
                        viewModel.send(text)
                        input = TextFieldValue("")
                    }
                },
                mediaPickers = mediaSender,
                onPickLocation = { locationPicker(null) },
                stickers = stickers,
                onStickerAdd = { pickSticker() },
                workoutTarget = workoutTarget,
                routeRecorder = recordVm,
            )
        }
    }

    if (showChatMenu) {
        ChatSettingsSheet(
            pinned = pinned,
            muted = muted,
            onAction = { action ->
                when (action) {
                    // Every action except MUTE closes the menu; MUTE leaves the sheet open with
                    // the toggled muted value passed back in.
                    ChatMenuAction.PIN -> {
                        showChatMenu = false
                        viewModel.togglePin()
                    }
                    ChatMenuAction.MUTE -> viewModel.toggleMute()
                    // Search always starts with an empty query, so the full list shows until the
                    // user types.
                    ChatMenuAction.SEARCH -> {
                        showChatMenu = false
                        searching = true
                        searchQuery = ""
                    }
                    ChatMenuAction.BACKGROUND -> {
                        showChatMenu = false
                        showBgSheet = true
                    }
                }
            },
            onDismiss = { showChatMenu = false },
        )
    }

    // 聊天背景选择：预设主题 + 自定义图片
    if (showBgSheet) {
        // Choosing a preset does not close the sheet; it closes only through onDismiss.
        ChatBackgroundSheet(
            current = chatBackground,
            onSelect = { viewModel.setChatBackground(it) },
            onPickImage = { pickChatBg() },
            uploading = bgUploading,
            onDismiss = { showBgSheet = false },
        )
    }

    // Tapping the row launches the add and clears pendingSticker immediately, without waiting for
    // the upload to finish.
    pendingSticker?.let { url ->
        SbBottomSheet({ pendingSticker = null }) {
            SbSheetMenuRow(Icons.Filled.Mood, "添加到表情", {
                scope.launch { addSticker(stickerRepo, url) }
                pendingSticker = null
            })
        }
    }

    // The full-screen image closes when either the image or the close button is tapped.
    previewImageUrl?.let { url ->
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            AnimatedNetworkImage(
                url,
                "图片",
                ContentScale.Fit,
                Modifier.fillMaxSize().clickable { previewImageUrl = null },
            )
            IconButton(
                onClick = { previewImageUrl = null },
                modifier = Modifier.align(Alignment.TopEnd).systemBarsPadding(),
            ) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
            }
        }
    }

    // The video viewer closes only through its close button, because the player itself has no
    // click handler here.
    playingVideoUrl?.let { url ->
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            VideoPlayer(url, Modifier.fillMaxSize().systemBarsPadding())
            IconButton(
                onClick = { playingVideoUrl = null },
                modifier = Modifier.align(Alignment.TopEnd).systemBarsPadding(),
            ) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
            }
        }
    }

    // The viewer is drawn only when the message body parses as a location, and it uses the
    // message's posterUrl as its poster.
    viewingLocation?.let { msg ->
        val payload = parseLocation(msg.body)
        if (payload != null) {
            LocationViewerOverlay(payload.lat, payload.lng, payload.name, { viewingLocation = null }, msg.posterUrl)
        }
    }
}

/**
 * The avatar sits on the outer side of each message: peer avatars are clickable, while the user's
 * own avatar is not. Callers that omit the last four callbacks get no-op defaults.
 */
@Composable
internal fun MessageBubble(
    message: ChatMessage,
    isSelf: Boolean,
    showRead: Boolean,
    selfBubbleColor: Color,
    peerNickname: String?,
    peerAvatarUrl: String?,
    selfNickname: String?,
    selfAvatarUrl: String?,
    onImageClick: (String?) -> Unit,
    onVideoClick: (String?) -> Unit,
    onLocationClick: () -> Unit = {},
    onPeerAvatarClick: () -> Unit = {},
    onImageLongPress: (String?) -> Unit = {},
    onCardClick: (ShareCard) -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isSelf) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!isSelf) {
            SbAvatar(peerAvatarUrl, Modifier.clickable { onPeerAvatarClick() }, SbAvatarSize.Sm, peerNickname)
            Spacer(Modifier.width(SbSpacingGenerated.sm))
        }
        Column(horizontalAlignment = if (isSelf) Alignment.End else Alignment.Start) {
            // Branch order matters: a recalled image, video or location skips the media branches
            // and falls through to the share-card check and then the plain bubble.
            if (!message.isRecalled && message.type == MessageType.IMAGE) {
                ChatMediaThumbnail(
                    message.body,
                    "图片",
                    onClick = { onImageClick(message.body) },
                    onLongClick = { onImageLongPress(message.body) },
                )
            } else if (!message.isRecalled && message.type == MessageType.VIDEO) {
                // The thumbnail shows the poster, falling back to the body URL when there is no
                // poster, while a tap always passes the body URL to the player.
                ChatMediaThumbnail(
                    message.posterUrl ?: message.body,
                    "视频",
                    isVideo = true,
                    onClick = { onVideoClick(message.body) },
                )
            } else if (!message.isRecalled && message.type == MessageType.LOCATION) {
                ChatLocationBubble(message.body, message.posterUrl, isSelf, onLocationClick)
            } else if (shouldRenderShareCard(message.type.name, message.card, message.isRecalled)) {
                // The non-null assertion throws if the card is null, so this branch relies on
                // shouldRenderShareCard having accepted a non-null card.
                val card = message.card!!
                ShareCardBubble(card, isSelf, { onCardClick(card) })
            } else {
                // Text messages, other types and recalled messages end here, and the recalled flag
                // tells the bubble to show the recalled state.
                SbChatBubble(message.body, isSelf, selfBubbleColor, recalled = message.isRecalled)
            }
            if (showRead) {
                Text(
                    "已读",
                    modifier = Modifier.padding(top = 2.dp),
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
            }
        }
        // The user's own avatar is added last, so it appears at the right edge after the content.
        if (isSelf) {
            Spacer(Modifier.width(SbSpacingGenerated.sm))
            SbAvatar(selfAvatarUrl, Modifier, SbAvatarSize.Sm, selfNickname)
        }
    }
}
