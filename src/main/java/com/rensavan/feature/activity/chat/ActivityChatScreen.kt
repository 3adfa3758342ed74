/*
 * Renders an activity's group chat screen: it collects the view model's ui state, lists its
 * messages in a lazy column and sends text, media, location and check-ins through the view model.
 * Screen-local remembered state drives every sheet and overlay; each overlay is drawn while its
 * nullable value is set, and its dismiss action puts the value back to null. Messages and stickers
 * are loaded once when the screen enters composition, and a local search filters the loaded
 * messages in memory only. ActivityMessageBubble picks one rendering per message, checking the
 * recalled flag before the message type. Small helpers at the end read or write a passed
 * MutableState.
 */
package com.rensavan.feature.activity.chat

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
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.share.ShareCard
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbChatBubble
import com.rensavan.design.component.SbChatInputBar
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSheetMenuRow
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto
import com.rensavan.feature.activity.checkin.ActivityCheckinSheet
import com.rensavan.feature.activity.ui.activityChatTitle
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.AnimatedNetworkImage
import com.rensavan.feature.common.ui.ChatLocationBubble
import com.rensavan.feature.common.ui.ChatMediaThumbnail
import com.rensavan.feature.common.ui.LocationViewerOverlay
import com.rensavan.feature.common.ui.ScrollToBottomOnIme
import com.rensavan.feature.common.ui.parseLocation
import com.rensavan.feature.im.draft.ChatDraftEffect
import com.rensavan.feature.im.media.UploadedMedia
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.im.video.VideoPlayer
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import com.rensavan.feature.share.ui.ShareCardBubble
import com.rensavan.feature.share.ui.shouldRenderShareCard
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

@Composable
fun ActivityChatScreen(
    navController: NavController,
    model: ActivityChatViewModel = koinViewModel(),
) {
    // Every read of ui below follows this collected state, so a new state from the view model
    // recomposes the whole screen.
    val ui by model.ui.collectAsState()
    val selfId = ui.selfId
    // Own bubbles always use this one colour, whoever the sender is.
    val selfMale = SbColors.Chat.selfMale
    // A TextFieldValue rather than a String, so cursor and selection survive recomposition and
    // draft restore.
    var draft by remember { mutableStateOf(TextFieldValue("")) }
    // 草稿持久化（按会话 key 恢复与保存）。
    ChatDraftEffect(
        chatKey = "activity:${model.activityId}",
        input = draft,
        onRestore = { draft = it }
    )
    // Shared by the view model's toast flow, media and sticker upload failures, and check-in
    // success; a later message replaces an earlier one.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    // The lambda reads the unfiltered message count, so search filtering doesn't change what it
    // sees.
    ScrollToBottomOnIme(listState) { ui.messages.size }
    var showCheckin by remember { mutableStateOf(false) }
    var fullImageUrl by remember { mutableStateOf<String?>(null) }
    var videoUrl by remember { mutableStateOf<String?>(null) }
    // 群聊位置消息点开全屏查看。
    var locationMsg by remember { mutableStateOf<ActivityMessageItemDto?>(null) }

    // 发送图片/视频——上传成功后交给 ViewModel 发消息，失败时提示。
    val controls = rememberMediaSender(
        onUploading = {},
        onResult = { result: Result<UploadedMedia> ->
            if (result.isSuccess) model.sendMedia(result.getOrThrow())
            result.exceptionOrNull()?.let { toastMsg = it.message ?: "媒体发送失败" }
        },
        imageBiz = "IM_IMAGE",
    )
    // 位置——选点后直接发到本群聊。
    val pickLocation = rememberLocationPicker { picked ->
        val lat = picked.lat
        val lng = picked.lng
        // Both coordinates must be present; a pick with a missing lat or lng sends nothing and
        // shows no toast.
        if (lat != null && lng != null) model.sendLocation(lat, lng, picked.name)
    }
    // 输入栏当前展开的面板。
    var inputPanel by remember { mutableStateOf<SbChatInputPanel?>(null) }
    // 群聊功能面板（⋮）+ 当前打开的二级面板（成员/公告）。
    var showGroupMenu by remember { mutableStateOf(false) }
    // Kept apart from showGroupMenu so a second-level sheet can stay open after the menu closes;
    // only MEMBERS and ANNOUNCEMENT are ever stored here.
    var groupAction by remember { mutableStateOf<GroupChatMenuAction?>(null) }
    // 群聊内搜索——本地过滤 ui.messages（纯文本）。
    var showSearch by remember { mutableStateOf(false) }
    var searchKeyword by remember { mutableStateOf("") }
    // Filtering applies only while the search bar is open and the keyword isn't blank. It keeps
    // non-recalled TEXT messages whose content contains the keyword, ignoring case, so "park"
    // matches "Meet at the Park".
    val messages = if (showSearch && searchKeyword.isNotBlank())
        ui.messages.filter { it.type == "TEXT" && !it.isRecalled && it.content.contains(searchKeyword, true) }
    else ui.messages

    // Used for sticker repository adds, which are suspend calls launched from click and upload
    // callbacks.
    val scope = rememberCoroutineScope()
    val stickerRepo: StickerRepository = koinInject()
    val stickers by stickerRepo.stickers.collectAsState()
    var pendingSticker by remember { mutableStateOf<String?>(null) } // 待添加到表情的图片 url

    // 选图上传后添加到自定义表情。
    val pickSticker = rememberAvatarPicker(
        onUploading = {},
        onResult = { result: Result<String> ->
            if (result.isSuccess) {
                // The uploaded image URL becomes a new custom sticker; the launch isn't awaited,
                // so the picker callback returns at once.
                val s = result.getOrThrow()
                scope.launch { stickerRepo.add(s) }
            }
            result.exceptionOrNull()?.let { toastMsg = it.message ?: "表情添加失败" }
        },
        biz = "IM_IMAGE",
    )

    // Keyed on Unit, so both loads run once per entry into composition and not on recomposition.
    LaunchedEffect(Unit) { model.load(); stickerRepo.load() }
    // collectLatest keeps collecting for as long as this model instance stays the same; each
    // emitted toast text replaces the current one.
    LaunchedEffect(model) { model.toast.collectLatest { toastMsg = it } }
    // 消息数变化时自动滚到底；键盘弹起时的滚底由 ScrollToBottomOnIme 负责。
    LaunchedEffect(ui.messages.size) {
        // Keyed on the unfiltered count, so this fires when messages are added or removed, not
        // when one changes in place; the last index is size - 1, e.g. 12 messages scroll to index
        // 11.
        if (ui.messages.isNotEmpty()) listState.animateScrollToItem(ui.messages.size - 1)
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = activityChatTitle(ui.activityTitle),
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(navController) }, "返回"),
                trailing = listOf(
                    IconAction(Icons.Filled.MoreVert, { showGroupMenu = true }, "群聊功能"),
                ),
                containerColor = SbColors.Chat.bg,
            )
        },
        containerColor = SbColors.Chat.bg,
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // 群聊内搜索栏 + 本地过滤（纯文本消息）。
            if (showSearch) {
                // The trailing close button hides the bar and clears the keyword, so the next
                // composition shows the full message list again.
                OutlinedTextField(
                    value = searchKeyword,
                    onValueChange = { searchKeyword = it },
                    placeholder = { Text("搜索群聊记录") },
                    leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                    trailingIcon = { IconButton(onClick = { showSearch = false; searchKeyword = "" }) { Icon(Icons.Filled.Close, contentDescription = "关闭") } },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            // weight(1f) makes the list take all height left between the optional search bar and
            // the input bar.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp),
                state = listState,
                contentPadding = PaddingValues(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Item keys are message ids; LazyColumn needs them to be unique, and they let
                // items keep their scroll position as the list grows or is filtered.
                items(messages, key = { it.id }) { m ->
                    val isSelf = m.uid == selfId
                    // The location callback takes the whole message, not a URL, because the
                    // overlay parses coordinates from the message content.
                    ActivityMessageBubble(
                        dto = m,
                        isSelf = isSelf,
                        bubbleColor = if (isSelf) selfMale else SbColors.Chat.other,
                        onUserClick = { uid -> navController.navigate("profile/view/$uid") },
                        onImageClick = { url -> fullImageUrl = url },
                        onVideoClick = { url -> videoUrl = url },
                        onLocationClick = { locationMsg = m },
                        // 长按图片弹出“添加到表情”菜单。
                        onImageLongClick = { url -> pendingSticker = url },
                        onShareClick = ActivityChatScreenShareNavigator(navController),
                    )
                }
            }
            // Send ignores blank text, passes the text untrimmed to the view model and clears the
            // draft only after the send call.
            SbChatInputBar(
                value = draft,
                onValueChange = { draft = it },
                panel = inputPanel,
                onPanelChange = { inputPanel = it },
                hint = "写点什么…",
                mediaPickers = controls,
                onPickLocation = { pickLocation(null) },
                stickers = stickers,
                onStickerAdd = pickSticker,
                onCheckinClick = { showCheckin = true },
                onSend = { if (draft.text.isNotBlank()) { model.send(draft.text); draft = TextFieldValue("") } },
            )
        }
        // A null message hides the toast; it clears itself after 2 s so the same text can be
        // shown again.
        toastMsg?.let { msg ->
            Box(Modifier.fillMaxWidth().padding(bottom = 80.dp), contentAlignment = Alignment.BottomCenter) { SbToast(msg) }
            // Keyed on the text, so setting a different message restarts the two-second timer.
            LaunchedEffect(msg) { delay(2_000); toastMsg = null }
        }
    }

    // 群聊功能面板（⋮：成员/群公告/置顶聊天/群聊内搜索）。
    if (showGroupMenu) {
        // onAction closes the menu before acting, so no choice leaves the menu open.
        GroupChatMenuSheet(
            pinned = ui.pinned,
            onAction = { a: GroupChatMenuAction ->
                showGroupMenu = false
                when (a) {
                    GroupChatMenuAction.MEMBERS -> {
                        // Members load before the sheet opens; the sheet shows membersLoading
                        // until the view model fills the list.
                        model.loadMembers()
                        groupAction = GroupChatMenuAction.MEMBERS
                    }
                    // Opens the sheet with the announcement already held in ui state; nothing is
                    // loaded here.
                    GroupChatMenuAction.ANNOUNCEMENT -> groupAction = GroupChatMenuAction.ANNOUNCEMENT
                    GroupChatMenuAction.PIN -> model.togglePin() // 置顶聊天
                    // Opening search resets the keyword, so a new search never starts with an old
                    // filter.
                    GroupChatMenuAction.SEARCH -> { showSearch = true; searchKeyword = "" }
                }
            },
            onDismiss = { showGroupMenu = false },
        )
    }
    // 二级面板。
    when (groupAction) {
        // When groupAction is null, PIN or SEARCH, the else branch draws nothing.
        GroupChatMenuAction.MEMBERS -> GroupMembersSheet(
            members = ui.members,
            loading = ui.membersLoading,
            onOpenProfile = { uid ->
                groupAction = null
                navController.navigate("profile/view/$uid")
            },
            onDismiss = { groupAction = null },
        )
        // isLeader goes to the sheet; onSave forwards the text to the view model and doesn't clear
        // groupAction itself.
        GroupChatMenuAction.ANNOUNCEMENT -> GroupAnnouncementSheet(
            announcement = ui.announcement,
            isLeader = ui.isLeader,
            onSave = { model.updateAnnouncement(it) },
            onDismiss = { groupAction = null },
        )
        else -> Unit
    }

    // 待收藏图片的菜单：添加到表情。
    pendingSticker?.let { s ->
        SbBottomSheet(onDismiss = { pendingSticker = null }) {
            // The add is launched and the menu is closed at once, without waiting for the
            // repository.
            SbSheetMenuRow(
                icon = Icons.Filled.Mood,
                label = "添加到表情",
                onClick = { scope.launch { stickerRepo.add(s) }; pendingSticker = null },
            )
        }
    }

    // 全屏大图——点击关闭。
    fullImageUrl?.let { url ->
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // The whole image is clickable and clears fullImageUrl; the close button at the top
            // end does the same.
            AnimatedNetworkImage(
                model = url,
                contentDescription = "图片",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().clickable { fullImageUrl = null },
            )
            IconButton(
                onClick = { fullImageUrl = null },
                modifier = Modifier.align(Alignment.TopEnd).systemBarsPadding(),
            ) { Text("关闭") }
        }
    }

    // 全屏视频播放。
    videoUrl?.let { url ->
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
            // systemBarsPadding keeps the player clear of the status and navigation bars.
            VideoPlayer(
                url = url,
                modifier = Modifier.fillMaxSize().systemBarsPadding(),
            )
            // Clearing videoUrl removes the overlay, and the player leaves composition with it.
            IconButton(
                onClick = { videoUrl = null },
                modifier = Modifier.align(Alignment.TopEnd).systemBarsPadding(),
            ) { Text("关闭") }
        }
    }

    // 位置消息全屏查看。
    locationMsg?.let { m ->
        parseLocation(m.content)?.let { p ->
            LocationViewerOverlay(
                lat = p.lat, lng = p.lng, name = p.name,
                onDismiss = { locationMsg = null },
            )
        }
    }

    // A successful check-in closes the sheet and then reuses the shared toast.
    if (showCheckin) {
        ActivityCheckinSheet(
            activityId = model.activityId,
            onDismiss = { showCheckin = false },
            onCheckedIn = { showCheckin = false; toastMsg = "签到成功" },
        )
    }
}

/** 一条消息气泡。成员头像 + 昵称 + 消息内容，自己的消息靠右。SHARE 渲染 ShareCard。 */
@Composable
internal fun ActivityMessageBubble(
    dto: ActivityMessageItemDto,
    isSelf: Boolean,
    bubbleColor: Color,
    onUserClick: (String) -> Unit,
    onImageClick: (String) -> Unit,
    onVideoClick: (String) -> Unit,
    onLocationClick: () -> Unit = {},
    onImageLongClick: (String) -> Unit = {},
    onShareClick: (ShareCard) -> Unit = {},
) {
    // Own messages are aligned to the end and show the avatar after the bubble; others show the
    // avatar first.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (isSelf) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (!isSelf) {
            // Without a nickname, the avatar text is the last four uid characters, e.g. uid
            // "u1029384" gives "9384"; takeLast returns the whole uid when it is shorter.
            SbAvatar(
                imageUrl = dto.avatarUrl,
                size = SbAvatarSize.Sm,
                fallbackText = dto.nickname ?: dto.uid.takeLast(4),
                modifier = Modifier.clickable { onUserClick(dto.uid) },
            )
        }
        // Only others' messages get start padding, to keep the bubble clear of the leading avatar.
        Column(
            Modifier.padding(start = if (isSelf) 0.dp else SbSpacingGenerated.sm),
            horizontalAlignment = if (isSelf) Alignment.End else Alignment.Start,
        ) {
            if (!isSelf) {
                // The name label is shown only for others, with "队友" plus the last four uid
                // characters as the fallback.
                Text(
                    text = dto.nickname ?: "队友 ${dto.uid.takeLast(4)}",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                    modifier = Modifier.padding(bottom = 2.dp),
                )
            }
            when {
                // 撤回消息统一按撤回样式渲染，不再走 SHARE/媒体的渲染。
                dto.isRecalled -> SbChatBubble(dto.content, isSelf, bubbleColor, recalled = true)
                // The thumbnail prefers posterUrl and falls back to mediaUrl; the content is
                // passed as the payload body.
                dto.type == "LOCATION" -> ChatLocationBubble(
                    payloadBody = dto.content,
                    thumbnailUrl = dto.posterUrl ?: dto.mediaUrl,
                    isOwn = isSelf,
                    onClick = onLocationClick,
                )
                // An image message's content is its URL, used as the model and as the click and
                // long-click argument.
                dto.type == "IMAGE" -> ChatMediaThumbnail(
                    model = dto.content,
                    url = "图片",
                    isVideo = false,
                    onClick = { onImageClick(dto.content) },
                    onLongClick = { onImageLongClick(dto.content) },
                )
                dto.type == "VIDEO" -> {
                    // 缩略图用 posterUrl，缺省退回 mediaUrl；点击播放 content。
                    val poster = dto.posterUrl ?: dto.mediaUrl
                    ChatMediaThumbnail(
                        model = poster,
                        url = "视频",
                        isVideo = true,
                        onClick = { onVideoClick(dto.content) },
                    )
                }
                // This branch is reached only for messages that aren't recalled, since the first
                // branch catches all recalled ones.
                dto.type == "SHARE" -> {
                    val card = dto.card
                    // When shouldRenderShareCard returns false, the content is shown as a plain
                    // bubble.
                    if (shouldRenderShareCard(dto.type, card, dto.isRecalled)) {
                        // enabled follows isSelf, and a click passes the card to the share
                        // navigator.
                        ShareCardBubble(
                            card = card!!,
                            enabled = isSelf,
                            onClick = { onShareClick(card) },
                        )
                    } else {
                        // recalled is false because recalled messages never reach this branch.
                        SbChatBubble(dto.content, isSelf, bubbleColor, recalled = false)
                    }
                }
                else -> SbChatBubble(dto.content, isSelf, bubbleColor, recalled = dto.isRecalled)
            }
        }
        // Own messages end with a small gap and the sender's avatar, which opens the profile like
        // the leading avatar does.
        if (isSelf) {
            Spacer(Modifier.width(SbSpacingGenerated.sm))
            SbAvatar(
                imageUrl = dto.avatarUrl,
                size = SbAvatarSize.Sm,
                fallbackText = dto.nickname ?: dto.uid.takeLast(4),
                modifier = Modifier.clickable { onUserClick(dto.uid) },
            )
        }
    }
}

// State setters used by the screen's small helper classes.
internal fun setToastMsg(state: MutableState<String?>, v: String?) { state.value = v }
/**
 * Each setter writes v straight into the given state, with no check on its value; a write
 * recomposes whatever reads that state.
 */
internal fun setFullscreenImageUrl(state: MutableState<String?>, v: String?) { state.value = v }
internal fun setPendingSticker(state: MutableState<String?>, v: String?) { state.value = v }
internal fun setPlayingVideoUrl(state: MutableState<String?>, v: String?) { state.value = v }
internal fun setViewingLoc(state: MutableState<ActivityMessageItemDto?>, v: ActivityMessageItemDto?) { state.value = v }
/**
 * Returns the current text field value, including its selection, and doesn't copy it.
 */
internal fun inputValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value
