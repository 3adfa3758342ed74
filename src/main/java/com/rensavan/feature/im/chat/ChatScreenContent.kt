/*
 * Draws the body of the chat screen as a composable that the caller invokes with its scaffold
 * padding. The layers are an optional background image at the bottom, then a column with the
 * search bar, a notice banner, the message list or empty text, the input row and the active input
 * panel, and a toast on top. All state comes in through the constructor as State or MutableState
 * holders owned by the caller: this class reads them during composition and writes the mutable
 * ones from click handlers, which recomposes the caller's tree. Text and sticker sending go
 * through ChatViewModel, album and camera through MediaSenderControls, and the exercise entry sets
 * the bind target on RouteRecordViewModel before navigating.
 */
package com.rensavan.feature.im.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbChatPlusPanel
import com.rensavan.design.component.sbInsertAtCursor
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.ChatSearchBar
import com.rensavan.feature.im.data.model.ChatMessage
import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.im.media.MediaSenderControls
import com.rensavan.feature.im.sticker.data.Sticker
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.im.sticker.data.toStickerUi
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.track.RouteRecordViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [ChatScreen] 的主体内容：聊天背景、搜索栏、提示条、消息列表、输入栏、输入面板与轻提示。
 * 状态由 ChatScreen 传入。
 */
internal class ChatScreenContent(
    private val selfId: State<String>,
    private val peer: State<ConversationItem?>,
    private val selfNickname: State<String>,
    private val selfAvatarUrl: State<String?>,
    private val navController: NavController,
    private val chatBackground: State<String?>,
    private val femaleGateBanner: State<Boolean>,
    private val searching: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val displayedMessages: List<ChatMessage>,
    private val lastReadMineId: String?,
    private val listState: LazyListState,
    private val imageSending: State<Boolean>,
    private val fullscreenImageUrl: MutableState<String?>,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<ChatMessage?>,
    private val pendingSticker: MutableState<String?>,
    private val mineBubbleColor: Long,
    private val activePanel: MutableState<SbChatInputPanel?>,
    private val inputLocked: Boolean,
    private val media: MediaSenderControls,
    private val input: MutableState<TextFieldValue>,
    private val launchLocPicker: (PickedLocation?) -> Unit,
    private val workoutTarget: MutableState<BindTarget?>,
    private val workoutRecordVm: RouteRecordViewModel,
    private val stickerRepo: StickerRepository,
    private val stickers: State<List<Sticker>>,
    private val scope: CoroutineScope,
    private val viewModel: ChatViewModel,
    private val pickSticker: () -> Unit,
    private val toastMsg: MutableState<String?>,
    private val bgIsImage: Boolean,
) {
    // Declared as operator invoke so the caller can use an instance like a composable function,
    // passing the scaffold padding.
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // Box children stack in declaration order, so the background draws first, the column above
        // it and the toast last, on top of everything.
        Box(Modifier.fillMaxSize()) {
            // 聊天背景图放在 Box 最底层；bgIsImage 为 false 时跳过。
            if (bgIsImage) {
                AsyncImage(
                    model = chatBackground.value,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // The scaffold padding and imePadding go on the column, not the Box, so the background
            // still fills the whole screen while the column shrinks when the keyboard opens,
            // keeping the input row above it.
            Column(Modifier.fillMaxSize().padding(pad).imePadding()) {
                if (searching.value) {
                    // onClose resets both the flag and the query, so reopening search starts with
                    // an empty query.
                    ChatSearchBar(
                        query = searchQuery.value,
                        onQueryChange = { searchQuery.value = it },
                        onClose = { searching.value = false; searchQuery.value = "" },
                    )

                }
                // 需要由本方先开口时的提示条，下方附倒计时文案（若有）。
                if (femaleGateBanner.value) {
                    Box(Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.sm), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(SbSpacingGenerated.sm))
                                    .background(SbColors.Chat.noticeBg)
                                    .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.xs),
                            ) {
                                Text(
                                    text = "你已接受 TA 的申请，由你先开口，对方在你发消息前无法主动联系你",
                                    color = SbColors.Chat.noticeText,
                                    style = SbTypeGenerated.labelMd,
                                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                                )
                            }
                            // The countdown line is read straight from the view model on each
                            // recomposition and appears only when it is non-null.
                            viewModel.gateCountdownText?.let {
                                Text(it, modifier = Modifier.padding(top = 2.dp), color = SbColors.Brand.primary, style = SbTypeGenerated.labelMd)
                            }
                        }
                    }
                }
                // Both branches take weight(1f), so the list or the empty text fills the space
                // left over and the input row stays pinned at the bottom.
                if (displayedMessages.isEmpty()) {
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // The search-specific text needs both an open search bar and a non-blank
                        // query; searching with a query of only spaces still shows the
                        // first-message prompt.
                        val emptyText = if (searching.value && searchQuery.value.isNotBlank()) "没有找到相关聊天记录" else "快发出第一条消息吧！"
                        Text(emptyText,
                            modifier = Modifier.align(Alignment.Center), color = SbColors.Neutral.ink2)
                    }
                } else {
                    LazyColumn(
                        modifier = Modifier.weight(1f).fillMaxWidth().padding(SbSpacingGenerated.md),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        // Items are keyed by message id so a row keeps its identity and scroll
                        // position when the list changes; LazyColumn requires these keys to be
                        // unique, so duplicate ids in displayedMessages would throw.
                        items(
                            count = displayedMessages.size,
                            key = { displayedMessages[it].id },
                            itemContent = chatItemContent(
                                displayedMessages, lastReadMineId, mineBubbleColor, peer, navController,
                                selfId, selfNickname, selfAvatarUrl,
                                fullscreenImageUrl, playingVideoUrl, viewingLoc, pendingSticker,
                            ),
                        )
                    }
                }

                // 输入栏
                Row(
                    modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.sm),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // While an image is uploading, a spinner replaces the plus button, so the plus
                    // panel can't be toggled from here until imageSending turns false.
                    if (imageSending.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        // Toggles the panel: tapping while PLUS is open closes it, and tapping
                        // while EMOJI is open switches straight to PLUS.
                        IconButton(
                            onClick = {
                                activePanel.value = if (activePanel.value == SbChatInputPanel.PLUS) null else SbChatInputPanel.PLUS
                            },
                            enabled = !inputLocked,
                        ) {
                            Icon(Icons.Filled.Add, contentDescription = "更多", tint = SbColors.Brand.primary)
                        }
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(999.dp))
                            .background(SbColors.Neutral.surface)
                            .padding(horizontal = SbSpacingGenerated.md, vertical = 10.dp),
                    ) {
                        // Any edit that would make the text longer than 2000 chars is dropped
                        // whole, so pasting text that would bring it to 2010 leaves the field
                        // unchanged; the decoration box is built from the lock flag and the
                        // current input.
                        BasicTextField(
                            value = input.value,
                            onValueChange = { if (it.text.length <= 2000) input.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !inputLocked,
                            textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                            singleLine = false,
                            maxLines = 4,
                            cursorBrush = androidx.compose.ui.graphics.SolidColor(SbColors.Brand.primary),
                            decorationBox = chatInputDecoration(inputLocked, input),
                        )
                    }
                    // Same toggle as the plus button, for the EMOJI panel.
                    IconButton(
                        onClick = {
                            activePanel.value = if (activePanel.value == SbChatInputPanel.EMOJI) null else SbChatInputPanel.EMOJI
                        },
                        enabled = !inputLocked,
                    ) {
                        Icon(Icons.Filled.Face, contentDescription = "表情", tint = SbColors.Brand.primary)
                    }
                    // The send button exists only for non-blank text; the text is sent as typed,
                    // without trimming, and then the field is cleared and any open panel is
                    // closed.
                    if (input.value.text.isNotBlank()) {
                        SbButton(text = "发送", onClick = {
                            viewModel.send(input.value.text)
                            input.value = TextFieldValue("")
                            activePanel.value = null
                        }, variant = SbButtonVariant.Primary, enabled = !inputLocked)
                    }
                }

                // 输入区面板：加号面板 / 表情面板
                when (activePanel.value) {
                    // Each plus-panel action closes the panel before it starts its action;
                    // onLocation is null when locationPickable is false, and onExercise is null
                    // when workoutTarget has no value.
                    SbChatInputPanel.PLUS -> SbChatPlusPanel(
                        onAlbum = {
                            activePanel.value = null
                            media.pickFromAlbum()
                        },
                        onPhoto = {
                            activePanel.value = null
                            media.capturePhoto()
                        },
                        onVideo = {
                            activePanel.value = null
                            media.captureVideo()
                        },
                        onLocation = if (com.rensavan.feature.profile.records.location
                                .locationPickable
                        ) {
                            {
                                activePanel.value = null
                                // Passes null as the PickedLocation argument.
                                launchLocPicker(null)
                            }
                        } else {
                            null
                        },
                        onExercise = workoutTarget.value?.let { tgt ->
                            {
                                activePanel.value = null
                                // The target captured when the panel was composed (tgt) is set on
                                // the route record view model, then the app navigates to
                                // routes/record.
                                workoutRecordVm.setBindTarget(tgt)
                                navController.navigate("routes/record")
                            }
                        },
                    )
                    // A sticker pick sends the URL at once as an IMAGE upload through
                    // onMediaUploaded and leaves the panel open; an emoji pick only edits the
                    // input field.
                    SbChatInputPanel.EMOJI -> com.rensavan.design.component.SbChatEmojiPanel(
                        onPick = { emoji ->
                            if (!inputLocked && input.value.text.length <= 1998) {
                                // The emoji goes in at the cursor position of the current
                                // TextFieldValue rather than being appended to the end.
                                input.value = input.value.sbInsertAtCursor(emoji)
                            }
                        },
                        stickers = stickers.value.toStickerUi(),
                        onStickerPick = { url ->
                            if (!inputLocked) {
                                // 自定义贴纸选中即作为图片消息发送。
                                viewModel.onMediaUploaded(
                                    com.rensavan.feature.im.media.UploadedMedia(
                                        "IMAGE",
                                        url,
                                        null,
                                    ),
                                )
                            }
                        },
                        onAdd = pickSticker,
                    )
                    // With no panel selected, nothing is drawn below the input row.
                    null -> {}
                }
            }
            // 轻提示覆盖层：底边居中显示，一段时间后自动清除。
            val tMsg = toastMsg.value
            // The toast is read into a local once, so the overlay and the effect below both work
            // with the same message.
            if (tMsg != null) {
                Box(
                    Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl),
                ) {
                    com.rensavan.design.component
                        .SbToast(tMsg)
                }
                // Keyed on the message, so a different message restarts the 2-second timer; if the
                // message is cleared early, the toast leaves composition and the pending delay is
                // cancelled.
                androidx.compose.runtime.LaunchedEffect(tMsg) {
                    kotlinx.coroutines.delay(2000L)
                    // Setting the state to null removes both the toast box and this effect on the
                    // next recomposition.
                    toastMsg.value = null
                }
            }
        }
    }
}
