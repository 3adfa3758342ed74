/*
 * Renders the body of a group detail screen as one stacked layout: a gradient strip with member
 * and topic counts, then either the topic list or the header of the open topic, then the message
 * list, an optional "start topic" bar, the text input row and an optional plus or emoji panel
 * beneath it. Toast, full-screen video, location viewer and sticker sheet are drawn over that
 * column. All screen state lives in holders passed in by the caller. The view reads `uiDelegate`
 * for data from `GroupDetailViewModel` and writes user choices either back into those holders or
 * into view-model calls. Media, location and sticker work is handed to the injected controls,
 * callbacks and repository.
 */
package com.rensavan.feature.group.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChatEmojiPanel
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbChatPlusPanel
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.sbInsertAtCursor
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LocationViewerOverlay
import com.rensavan.feature.common.ui.parseLocation
import com.rensavan.feature.im.media.MediaSenderControls
import com.rensavan.feature.im.sticker.data.Sticker
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.im.sticker.data.toStickerUi
import com.rensavan.feature.im.video.VideoPlayer
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.locationPickable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Each `*Delegate` is a `State` or `MutableState` owned by the caller,
 * so values survive this object being rebuilt and the caller sees every change made here. Writing
 * `null` or `false` to one of them is how an overlay or panel is closed.
 */
internal class GroupDetailPaddedContent(
    val media: MediaSenderControls,
    val launchLocPicker: (PickedLocation?) -> Unit,
    val vm: GroupDetailViewModel,
    val pickSticker: () -> Unit,
    val scope: CoroutineScope,
    val stickerRepo: StickerRepository,
    val memberCount: Int,
    val uiDelegate: State<GroupDetailUiState>,
    val listState: LazyListState,
    val playingVideoUrlDelegate: MutableState<String?>,
    val viewingLocDelegate: MutableState<GroupUiMessage?>,
    val pendingStickerDelegate: MutableState<String?>,
    val navController: NavController,
    val mediaSendingDelegate: MutableState<Boolean>,
    val activePanelDelegate: MutableState<SbChatInputPanel?>,
    val inputDelegate: MutableState<TextFieldValue>,
    val stickersDelegate: State<List<Sticker>>,
    val toastMsgDelegate: MutableState<String?>,
) {
    /**
     * As an operator, an instance can be called like a function, `content(pad)`, from a composable
     * slot that supplies `PaddingValues`. Reading `.value` of the delegates inside the body
     * subscribes this composition to them, so any write elsewhere recomposes the affected parts.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The children of this `Box` are drawn in order, so the main column comes first and the
        // toast, video player, location viewer and sticker sheet that follow are painted on top of
        // it. When both are set, the video covers the toast.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
        ) {
            // `imePadding` shrinks the column while the soft keyboard is open, so the input row
            // and panels at its bottom stay above the keyboard rather than under it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding(),
            ) {
                // 顶部 meta strip：成员数与话题数
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.dp)
                        .background(
                            Brush.linearGradient(
                                colors = listOf(SbColors.Brand.primarySoft, SbColors.Brand.primary),
                            ),
                        ),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // Mixes the constructor's fixed `memberCount` with the live topic list size.
                    // For example, 12 members and 3 loaded topics yield "12 位成员 · 3 个话题". The
                    // topic count changes as soon as `topics` in the UI state changes.
                    Text(
                        text = "$memberCount 位成员 · ${uiDelegate.value.topics.size} 个话题",
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.surface,
                        modifier = Modifier.padding(horizontal = SbSpacingGenerated.lg),
                    )
                }
                // 话题区 + 消息列表，叠加水印
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) {
                    // The outer `Box` gets `weight(1f)`, so it takes all height left after the
                    // strip, bottom bar, input row and panel. This column splits that space
                    // between the topic area and whichever of spinner, empty text or list is
                    // chosen below.
                    Column(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Outside a topic the topic list is shown; inside one, only a header whose
                        // back action calls backToAllMessages.
                        if (uiDelegate.value.currentTopicId == null) {
                            // Topic tab switching and topic opening go straight to view-model
                            // methods. Opening a topic is expected to set `currentTopicId`, which
                            // swaps this section for the header on the next recomposition.
                            TopicSection(
                                list = uiDelegate.value.topics,
                                hot = uiDelegate.value.hotTab,
                                loading = uiDelegate.value.topicsLoading,
                                onHot = vm::selectTopicTab,
                                onSelectTopic = vm::openTopic,
                            )
                        } else {
                            // A missing title is shown as an empty string rather than hiding the
                            // header, so the back action stays reachable.
                            TopicStreamHeader(
                                text = uiDelegate.value.currentTopicTitle ?: "",
                                onClick = vm::backToAllMessages,
                            )
                        }
                        // The full-area spinner appears only on a first load, when nothing is yet
                        // shown. If messages are already present while `messagesLoading` is true,
                        // the list stays visible instead of being replaced by the spinner.
                        if (uiDelegate.value.messagesLoading && uiDelegate.value.messages.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(color = SbColors.Brand.primary)
                            }
                        } else if (uiDelegate.value.messages.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The empty text depends on the view. Outside a topic it invites a
                                // first post; inside a topic it says the topic has no replies yet.
                                val msg = if (uiDelegate.value.currentTopicId == null) {
                                    "还没有动态，来发第一条吧"
                                } else {
                                    "话题下还没有发言"
                                }
                                Text(
                                    text = msg,
                                    style = SbTypeGenerated.bodyMd,
                                    color = SbColors.Neutral.ink2,
                                )
                            }
                        } else {
                            // Uses the caller's `listState`, so the scroll position is kept across
                            // recompositions and can also be read or driven from outside this
                            // view.
                            LazyColumn(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                state = listState,
                                contentPadding = PaddingValues(SbSpacingGenerated.md),
                                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                            ) {
                                // Placed before the message items, so while older messages load
                                // the spinner sits at the start of the list. Its fixed string key
                                // keeps it apart from message keys.
                                if (uiDelegate.value.loadingOlder) {
                                    item(key = "loading-older") {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(SbSpacingGenerated.sm),
                                            contentAlignment = Alignment.Center,
                                        ) {
                                            CircularProgressIndicator(
                                                color = SbColors.Brand.primary,
                                            )
                                        }
                                    }
                                }
                                // Items are keyed by `id`, and Compose requires these keys to be
                                // unique within the list, so two messages sharing an id would fail
                                // at layout. Each click only writes a holder: a video URL opens
                                // the player overlay, the whole message is kept for the location
                                // viewer, and an image URL opens the sticker sheet.
                                items(uiDelegate.value.messages, key = { it.id }) { m ->
                                    GroupMessageItem(
                                        message = m,
                                        currentUid = uiDelegate.value.selfUid,
                                        onLike = { vm.toggleLike(m) },
                                        onVideoClick = { playingVideoUrlDelegate.value = it },
                                        onLocationClick = { viewingLocDelegate.value = m },
                                        onImageClick = { pendingStickerDelegate.value = it },
                                    )
                                }
                            }
                        }
                    }
                    // 水印：取自身 uid 前 6 位
                    uiDelegate.value.selfUid?.takeIf { it.isNotBlank() }?.let { uid ->
                        WatermarkOverlay(uid.take(6))
                    }
                }
                // 未进入话题时显示的底部栏
                if (uiDelegate.value.currentTopicId == null) {
                    // Shown only outside a topic. The route is built from the view model's
                    // `groupId`; for example, an id of 42 navigates to "groups/42/compose".
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = SbColors.Neutral.surface,
                        tonalElevation = 0.dp,
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                horizontal = SbSpacingGenerated.md,
                                vertical = SbSpacingGenerated.sm,
                            ),
                        ) {
                            SbButton(
                                text = "发起话题",
                                onClick = { navController.navigate("groups/${vm.groupId}/compose") },
                                variant = SbButtonVariant.Secondary,
                            )
                        }
                    }
                }
                // 输入栏：发送媒体时以进度圈替代加号
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // While media is being sent, a small spinner takes the place of the plus
                    // button, so the plus panel cannot be toggled until `mediaSendingDelegate`
                    // turns false again.
                    if (mediaSendingDelegate.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.sizeIn(maxWidth = 24.dp, maxHeight = 24.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // Toggles between PLUS and no panel. If EMOJI is open, one tap switches
                        // straight to PLUS, because only one panel value is held at a time.
                        IconButton(
                            onClick = {
                                activePanelDelegate.value =
                                    if (activePanelDelegate.value == SbChatInputPanel.PLUS) null else SbChatInputPanel.PLUS
                            },
                        ) {
                            Icon(Icons.Default.Add, contentDescription = "更多")
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(999.dp))
                            .background(SbColors.Neutral.surface)
                            .padding(horizontal = SbSpacingGenerated.md, vertical = 10.dp),
                    ) {
                        // Any edit that would make the text longer than 2000 characters is dropped
                        // as a whole, not cut short. Pasting 50 characters into a 1990-character
                        // text leaves the field unchanged.
                        BasicTextField(
                            value = inputDelegate.value,
                            onValueChange = {
                                if (it.text.length <= 2000) {
                                    inputDelegate.value = it
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                            maxLines = 4,
                            cursorBrush = SolidColor(SbColors.Brand.primary),
                            decorationBox = { inner ->
                                if (inputDelegate.value.text.isEmpty()) {
                                    // The hint is composed before `inner()`, so the cursor of the
                                    // real field is drawn on top of it. Its wording follows the
                                    // same topic test used for the empty-list text.
                                    Text(
                                        text = if (uiDelegate.value.currentTopicId == null) "说点什么…" else "参与话题讨论…",
                                        style = SbTypeGenerated.bodyMd,
                                        color = SbColors.Neutral.ink2,
                                    )
                                }
                                inner()
                            },
                        )
                    }
                    // Uses the same toggle rule as the plus button, but for EMOJI.
                    IconButton(
                        onClick = {
                            activePanelDelegate.value =
                                if (activePanelDelegate.value == SbChatInputPanel.EMOJI) null else SbChatInputPanel.EMOJI
                        },
                    ) {
                        Icon(Icons.Default.Face, contentDescription = "表情")
                    }
                    // The send button is hidden for empty or whitespace-only input. On click, the
                    // text is passed to `vm.send` as typed, untrimmed. The field is then reset to
                    // an empty `TextFieldValue`, which also resets the cursor, and any open panel
                    // is closed.
                    if (inputDelegate.value.text.isNotBlank()) {
                        SbButton(
                            text = "发送",
                            onClick = {
                                vm.send(inputDelegate.value.text)
                                inputDelegate.value = TextFieldValue("")
                                activePanelDelegate.value = null
                            },
                            variant = SbButtonVariant.Primary,
                        )
                    }
                }
                // The chosen panel is laid out below the input row, inside the `imePadding`
                // column.
                when (activePanelDelegate.value) {
                    // Every plus action first closes the panel and then starts the media or
                    // location flow. This means returning from the picker or camera shows the
                    // plain input row.
                    SbChatInputPanel.PLUS -> SbChatPlusPanel(
                        {
                            activePanelDelegate.value = null
                            media.pickFromAlbum()
                        },
                        {
                            activePanelDelegate.value = null
                            media.capturePhoto()
                        },
                        {
                            activePanelDelegate.value = null
                            media.captureVideo()
                        },
                        if (locationPickable) {
                            {
                                activePanelDelegate.value = null
                                // Passing `null` starts the location picker without a preselected
                                // place.
                                launchLocPicker(null)
                            }
                        } else {
                            null
                        },
                    )
                    // An emoji is only inserted while the text is at most 1998 characters long.
                    // For example, with 1999 characters the pick is ignored, and with 1998 it is
                    // inserted at the cursor by `sbInsertAtCursor`. Picking a sticker sends it at
                    // once as an image, without touching the text field.
                    SbChatInputPanel.EMOJI -> SbChatEmojiPanel(
                        onPick = {
                            // 预留两个字符给插入的 emoji
                            if (inputDelegate.value.text.length <= 1998) {
                                inputDelegate.value = inputDelegate.value.sbInsertAtCursor(it)
                            }
                        },
                        stickers = stickersDelegate.value.toStickerUi(),
                        onStickerPick = { url -> vm.sendImage(url) },
                        onAdd = { pickSticker() },
                        onStickerDelete = { id ->
                            scope.launch { stickerRepo.delete(id) }
                        },
                    )
                    // With no panel selected, nothing is composed below the input row.
                    null -> {}
                }
            }
            // The toast is shown for as long as `toastMsgDelegate` holds text, lifted by `xxl * 2`
            // so it sits above the input area. The effect is keyed on the text: a different
            // message restarts the two-second timer, and storing the same text again causes no
            // state change, so it does not.
            toastMsgDelegate.value?.let { msg ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxl * 2),
                ) {
                    SbToast(msg)
                }
                // Leaving the composition cancels the effect, so if the toast is removed earlier,
                // the delayed clear never runs.
                LaunchedEffect(msg) {
                    delay(2000)
                    toastMsgDelegate.value = null
                }
            }
            // 视频全屏，叠加在内容之上
            playingVideoUrlDelegate.value?.let { url ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentAlignment = Alignment.Center,
                ) {
                    // The player fills the black backdrop, inset from the system bars so its
                    // content is not hidden under them.
                    VideoPlayer(
                        url,
                        Modifier
                            .fillMaxSize()
                            .systemBarsPadding(),
                    )
                    // Closing only clears the URL, which removes this whole overlay on the next
                    // recomposition.
                    IconButton(
                        onClick = { playingVideoUrlDelegate.value = null },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .systemBarsPadding(),
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "关闭", tint = Color.White)
                    }
                }
            }
            // 位置消息：全屏查看
            viewingLocDelegate.value?.let { msg ->
                parseLocation(msg.content)?.let { loc ->
                    LocationViewerOverlay(
                        loc.lat,
                        loc.lng,
                        loc.name,
                        { viewingLocDelegate.value = null },
                        msg.mediaUrl,
                    )
                }
            }
            // 贴纸操作面板
            pendingStickerDelegate.value?.let { stickerUrl ->
                SbBottomSheet(onDismiss = { pendingStickerDelegate.value = null }) {
                    // The sheet is shown while `pendingStickerDelegate` holds the URL of the
                    // tapped image, and both dismissing it and either button clear that URL.
                    Column(
                        modifier = Modifier.padding(SbSpacingGenerated.lg),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        Text(
                            text = "贴纸操作",
                            style = SbTypeGenerated.titleMd,
                            color = SbColors.Neutral.ink,
                        )
                        // The sheet is closed before the add is started, and `stickerUrl` was
                        // captured when the sheet was composed. The coroutine therefore still has
                        // the URL after the holder is cleared, and the sheet does not wait for the
                        // repository.
                        SbButton(
                            text = "添加到我的表情",
                            onClick = {
                                pendingStickerDelegate.value = null
                                scope.launch { stickerRepo.add(stickerUrl) }
                            },
                            variant = SbButtonVariant.Primary,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Cancel only clears the holder, with no repository call.
                        SbButton(
                            text = "取消",
                            onClick = { pendingStickerDelegate.value = null },
                            variant = SbButtonVariant.Secondary,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}
