/*
 * Renders the body of an activity group chat inside the padding supplied by the surrounding
 * scaffold, including the search bar, check-in and location-sharing bar, message list or empty
 * state, input row, inline panels and a floating toast. The class takes the message list, state
 * holders and callbacks from its caller and does not create state of its own. Rendering reads `ui`
 * and the mutable holders, and user actions either write back to those holders (search, panels,
 * input, media viewers, toast) or call into `vm`, `media` and `stickerRepo`. The caller then
 * reacts to the holders it owns, such as `fullscreenImageUrl` or `showCheckinSheet`.
 */
package com.rensavan.feature.activity.chat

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChatEmojiPanel
import com.rensavan.design.component.SbChatInputPanel
import com.rensavan.design.component.SbChatPlusPanel
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.sbInsertAtCursor
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto
import com.rensavan.feature.activity.ui.ActivityInlineEmpty
import com.rensavan.feature.activity.ui.ActivityMetaRow
import com.rensavan.feature.common.ui.ChatSearchBar
import com.rensavan.feature.im.media.MediaSenderControls
import com.rensavan.feature.im.media.UploadedMedia
import com.rensavan.feature.im.sticker.data.Sticker
import com.rensavan.feature.im.sticker.data.StickerRepository
import com.rensavan.feature.im.sticker.data.toStickerUi
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.locationPickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ActivityChatScreen 的内容区，接收外层 PaddingValues
internal class ActivityChatScreenContent(
    private val displayedMessages: List<ActivityMessageItemDto>,
    private val listState: LazyListState,
    private val selfId: String,
    private val mineBubbleColor: Long,
    private val navController: NavController,
    private val media: MediaSenderControls,
    private val launchLocPicker: (PickedLocation?) -> Unit,
    private val vm: ActivityChatViewModel,
    private val pickSticker: () -> Unit,
    private val scope: CoroutineScope,
    private val stickerRepo: StickerRepository,
    private val searching: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val ui: State<ActivityChatUiState>,
    private val showCheckinSheet: MutableState<Boolean>,
    private val fullscreenImageUrl: MutableState<String?>,
    private val playingVideoUrl: MutableState<String?>,
    private val viewingLoc: MutableState<ActivityMessageItemDto?>,
    private val pendingSticker: MutableState<String?>,
    private val activePanel: MutableState<SbChatInputPanel?>,
    private val input: MutableState<TextFieldValue>,
    private val stickers: State<List<Sticker>>,
    private val toastMsg: MutableState<String?>,
) {
    /**
     * Invoking the instance like a function composes the whole screen, so callers pass it where a
     * `(PaddingValues) -> Unit` content lambda is expected. It recomposes whenever any State it
     * reads changes.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The outer Box exists so the toast further down can be aligned to the bottom centre on
        // top of the column, not laid out inside it.
        Box(modifier = Modifier.fillMaxSize()) {
            // imePadding on the whole column lifts the input row and panels above the soft
            // keyboard. The message area's weight(1f) takes the leftover height, which keeps the
            // input row pinned at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(pad)
                    .imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 搜索栏：仅在 searching 时展开，关闭时清空关键字
                if (searching.value) {
                    // Closing the bar also resets the query to an empty string, so reopening
                    // search starts blank and any query-based filtering of displayedMessages is
                    // dropped.
                    ChatSearchBar(
                        query = searchQuery.value,
                        onQueryChange = { searchQuery.value = it },
                        onClose = { searching.value = false; searchQuery.value = "" },
                    )
                }

                // 签到/位置共享栏：仅 ONGOING 状态显示；签到按钮打开签到面板
                if (ui.value.activityStatus == "ONGOING") {
                    // The bar appears only when activityStatus equals the exact string "ONGOING".
                    // Any other value, including a different case, hides both the bar and the
                    // shared-location count below it.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.xs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Groups the switch and its label so SpaceBetween pushes the check-in
                        // button to the far end.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The new checked value is ignored and the view model is asked to
                            // toggle instead. The switch therefore only moves once
                            // ui.locationSharingEnabled changes in the state.
                            Switch(
                                checked = ui.value.locationSharingEnabled,
                                onCheckedChange = { vm.toggleLocationSharing() },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = SbColors.Brand.primary,
                                    checkedTrackColor = SbColors.Brand.primary.copy(alpha = 0.3f)
                                )
                            )
                            // The label colour follows the same flag as the switch: brand colour
                            // when sharing is on, a neutral ink otherwise.
                            Text(
                                text = "共享位置",
                                color = if (ui.value.locationSharingEnabled) SbColors.Brand.primary else SbColors.Neutral.ink2,
                                style = SbTypeGenerated.bodyMd
                            )
                        }
                        // Tapping only sets showCheckinSheet, and the caller is expected to show
                        // the sheet from that flag.
                        SbButton(
                            text = "签到",
                            onClick = { showCheckinSheet.value = true },
                            variant = SbButtonVariant.Primary
                        )
                    }
                    // The count row is skipped when nobody shares, so "0 people" is never shown.
                    // With three entries in memberLocations the text starts with 3.
                    if (ui.value.memberLocations.isNotEmpty()) {
                        ActivityMetaRow(
                            icon = Icons.Filled.LocationOn,
                            text = "${ui.value.memberLocations.size} 人共享了位置",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = SbSpacingGenerated.md,
                                    vertical = 2.dp
                                )
                        )
                    }
                }

                // An empty list takes the same weighted slot as the LazyColumn, so the input row
                // stays at the bottom either way.
                if (displayedMessages.isEmpty()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The "nothing found" text appears only while searching with a non-blank
                        // query. If search is open with a blank or whitespace-only query and no
                        // messages, the greeting text appears next to the search icon.
                        ActivityInlineEmpty(
                            message = if (searching.value && searchQuery.value.isNotBlank()) {
                                "没有找到相关聊天记录"
                            } else {
                                "快和队友们打个招呼吧"
                            },
                            icon = if (searching.value) {
                                // The search icon appears whenever search is open, even before a
                                // query is typed.
                                Icons.Filled.Search
                            } else {
                                // The forum icon marks the plain empty chat when no search is
                                // open.
                                Icons.Filled.Forum
                            }
                        )
                    }
                } else {
                    // Scroll position lives in the caller's listState, so scrolling, for example
                    // to the newest message, is driven from outside this class.
                    LazyColumn(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(SbSpacingGenerated.md),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)
                    ) {
                        // Keying by message id lets Compose keep each row's state when messages
                        // are inserted or filtered. Ids must be unique within displayedMessages,
                        // because LazyColumn rejects duplicate keys.
                        items(
                            items = displayedMessages,
                            key = { it.id }
                        ) { m ->
                            val mine = m.sender.userId == selfId // 按本地 userId 判定是否为自己的消息
                            // SYSTEM messages skip the bubble and the mine/other distinction and
                            // get a label that receives the NavController.
                            if (m.type == "SYSTEM") {
                                // The navController is passed so the label can navigate from a
                                // system message.
                                ActivitySystemMsgLabel(
                                    msg = m,
                                    navController = navController
                                )
                            } else {
                                // The bubble's click callbacks only write the tapped URL or
                                // message into the caller's holders. Opening the image viewer,
                                // video player, location view or sticker prompt is left to whoever
                                // observes those holders.
                                ActivityChatBubble(
                                    item = m,
                                    isMine = mine,
                                    selfBubbleColor = mineBubbleColor,
                                    onImageClick = { url -> fullscreenImageUrl.value = url },
                                    onVideoClick = { url -> playingVideoUrl.value = url },
                                    onLocationClick = { msg -> viewingLoc.value = msg },
                                    onStickerClick = { url -> pendingSticker.value = url }
                                )
                            }
                        }
                    }
                }

                // 输入框行 + 面板（整列用 imePadding 避让系统键盘）
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 点击展开/收起【＋】面板
                    IconButton(
                        onClick = { activePanel.value = if (activePanel.value == SbChatInputPanel.PLUS) null else SbChatInputPanel.PLUS }
                    ) {
                        // The plus button toggles: tapping while PLUS is open sets null, and any
                        // other state, including EMOJI, switches to PLUS.
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = "展开面板",
                            tint = SbColors.Neutral.ink
                        )
                    }
                    // A 999.dp corner radius exceeds half the field's height, which yields a fully
                    // rounded pill shape.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(999.dp))
                            .background(SbColors.Neutral.surface)
                            .padding(horizontal = SbSpacingGenerated.md, vertical = 10.dp)
                    ) {
                        // An edit is dropped entirely when its result exceeds 2000 characters, not
                        // truncated. With 1990 characters, pasting 20 more gives 2010, so the
                        // field stays at 1990.
                        BasicTextField(
                            value = input.value,
                            onValueChange = { if (it.text.length <= 2000) input.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                            maxLines = 4,
                            cursorBrush = SolidColor(SbColors.Brand.primary),
                            decorationBox = { innerTextField ->
                                Column {
                                    // The placeholder sits in the Column above the inner field
                                    // instead of overlaying it, and it disappears once any
                                    // character, including a space, is entered.
                                    if (input.value.text.isEmpty()) {
                                        // Shown only while the text is empty.
                                        Text(
                                            "说点什么…",
                                            color = SbColors.Neutral.ink3,
                                            style = SbTypeGenerated.bodyMd
                                        )
                                    }
                                    // innerTextField must be called exactly once inside
                                    // decorationBox, or the editable text is not drawn.
                                    innerTextField()
                                    // The counter uses the same 2000 limit as onValueChange and is
                                    // right-aligned under the text.
                                    SbTextCounter(
                                        current = input.value.text.length,
                                        max = 2000,
                                        modifier = Modifier.align(Alignment.End)
                                    )
                                }
                            }
                        )
                    }
                    // 点击展开/收起表情面板
                    IconButton(onClick = { activePanel.value = if (activePanel.value == SbChatInputPanel.EMOJI) null else SbChatInputPanel.EMOJI }) {
                        // The emoji button uses the same toggle rule as the plus button, keyed on
                        // EMOJI.
                        Icon(
                            imageVector = Icons.Filled.Face,
                            contentDescription = "表情",
                            tint = SbColors.Neutral.ink2
                        )
                    }
                    // 有字时才显示发送按钮
                    if (input.value.text.isNotBlank()) {
                        // The button appears only for non-blank text, but the untrimmed text is
                        // sent. The text is read before the field is cleared, which is why send
                        // comes first.
                        SbButton(
                            text = "发送",
                            onClick = {
                                vm.send(input.value.text)
                                input.value = TextFieldValue("")
                                // 发送后关闭面板
                                activePanel.value = null
                            },
                            variant = SbButtonVariant.Primary
                        )
                    }
                }

                // 按 activePanel 内联展开输入面板
                when (activePanel.value) {
                    // With no panel selected, nothing is drawn below the input row.
                    null -> { /* 不展开面板 */ }
                    // Each plus action closes the panel first and then starts the media flow, so
                    // the panel is gone by the time a picker or camera result comes back.
                    SbChatInputPanel.PLUS -> SbChatPlusPanel(
                        onAlbumClick = { activePanel.value = null; media.pickFromAlbum() },
                        onCameraClick = { activePanel.value = null; media.capturePhoto() },
                        onVideoClick = { activePanel.value = null; media.captureVideo() },
                        onLocationClick = if (locationPickable) {
                            { activePanel.value = null; launchLocPicker(null) }
                        } else {
                            // When locationPickable is false, null is passed in place of a
                            // location callback.
                            null
                        }
                    )
                    // The emoji handler accepts text up to 1998 characters, leaving room for a
                    // two-character emoji under the 2000 cap. At 1998 the emoji is inserted, and
                    // at 1999 the tap is ignored.
                    SbChatInputPanel.EMOJI -> SbChatEmojiPanel(
                        onEmojiClick = { emoji ->
                            if (input.value.text.length <= 1998)
                                input.value = sbInsertAtCursor(input.value, emoji)
                        },
                        stickers = stickers.value.toStickerUi(),
                        onStickerSend = { imgUrl ->
                            vm.sendMedia(UploadedMedia("IMAGE", imgUrl, null))
                        },
                        onAddStickerClick = { pickSticker() },
                        onStickerClick = { stickerId -> scope.launch { stickerRepo.send(stickerId) } }
                    )
                }
            }
            // 悬浮 toast：显示一段时间后清空 toastMsg
            val msg = toastMsg.value
            // The toast text is copied into a local val so the null check smart-casts it and the
            // same string drives both SbToast and the effect key.
            if (msg != null) {
                // Anchored at bottom centre of the outer Box with extra bottom padding, so it
                // floats above the input row.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxxl)
                ) { SbToast(text = msg) }
                // Keying on msg restarts the 2.5 second timer when the text changes. Leaving
                // composition cancels the effect before it can clear toastMsg.
                LaunchedEffect(msg) { delay(2500); toastMsg.value = null }
            }
        }
    }
}
