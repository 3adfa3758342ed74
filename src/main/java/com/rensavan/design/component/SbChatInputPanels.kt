/*
 * Renders the two expandable panels of a chat input toolbar, plus a helper for inserting text at
 * the cursor. The plus panel turns its callbacks into a list of icon buttons laid out in
 * equal-width columns. The emoji panel keeps two pieces of remembered state: the selected tab, and
 * a sticker awaiting deletion. It swaps between a fixed emoji grid and a sticker grid, and shows a
 * confirmation modal after a sticker is long-pressed. Both panels are fixed at 220dp tall, and
 * picks are only reported through callbacks, so putting a picked emoji into a field, for example
 * with sbInsertAtCursor, is up to the caller.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsRun
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

// 内置 emoji 集
private val sbChatEmojis = listOf(
    "😀", "😄", "😁", "😂", "🤣", "😊", "😍", "😘",
    "😎", "🤔", "😅", "😉", "🙃", "😴", "😭", "😡",
    "👍", "👎", "👏", "🙏", "💪", "🎉", "❤️", "🔥",
    "⚽", "🏀", "🏸", "🏃", "🚴", "🧘",
)

/** 「😊」面板底部的两个 Tab：内置表情 / 我的表情（自定义贴纸）。 */
private enum class SbChatEmojiTab { EMOJI, STICKER }

/** 把字符串插入到 TextFieldValue 当前光标位置，光标 advance。 */
internal fun TextFieldValue.sbInsertAtCursor(insert: String): TextFieldValue {
    // Replaces the current selection, or inserts at a collapsed cursor, then places a collapsed
    // cursor right after the inserted text. Using min and max keeps this correct when the
    // selection was made backwards. Example: text "abcd" with selection 1..3 and insert "😀" gives
    // "a😀d" with the cursor at 3, because the emoji is two UTF-16 chars. The returned value
    // carries no composition range.
    val cur = text
    val sel = selection
    val newText = cur.replaceRange(sel.min, sel.max, insert)
    val newCursor = sel.min + insert.length
    return TextFieldValue(text = newText, selection = TextRange(newCursor))
}

/**
 * 聊天输入工具包的「+」展开面板。图标按钮横向铺开：
 * 相册 / 拍照 / 拍视频，可选 位置 / 开始运动；不足 4 个时用空白占位。
 */
@Composable
fun SbChatPlusPanel(
    onAlbum: () -> Unit,
    onPhoto: () -> Unit,
    onVideo: () -> Unit,
    /** 点地图图标的回调（未传时不渲染该按钮）。 */
    onLocation: (() -> Unit)? = null,
    /** 点运动卡片图标的回调（未传时不渲染该按钮）。 */
    onExercise: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Local holder pairing each button's label, icon and callback; the label also serves as the
    // icon's content description.
    data class PlusAction(val label: String, val icon: ImageVector, val onClick: () -> Unit)
    // Album, camera and video are always present, in that order; location and exercise are
    // appended only when their callbacks are non-null, so the list holds three to five actions.
    val actions = buildList {
        add(PlusAction("相册", Icons.Filled.Image, onAlbum))
        add(PlusAction("拍照", Icons.Filled.PhotoCamera, onPhoto))
        add(PlusAction("拍视频", Icons.Filled.Videocam, onVideo))
        if (onLocation != null) add(PlusAction("位置", Icons.Filled.Place, onLocation))
        if (onExercise != null) add(PlusAction("开始运动", Icons.AutoMirrored.Filled.DirectionsRun, onExercise))
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp)
            .background(SbColors.Neutral.warmSurface)
            .padding(
                horizontal = SbSpacingGenerated.md,
                vertical = SbSpacingGenerated.lg,
            ),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Each action takes an equal weight-1 column, so the buttons share the row width evenly.
        actions.forEach { act ->
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Only the 60dp rounded tile is the click target; the label below it is not
                // clickable.
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .background(SbColors.Neutral.surface)
                        .clickable(onClick = act.onClick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = act.icon,
                        contentDescription = act.label,
                        modifier = Modifier.size(28.dp),
                        tint = SbColors.Neutral.ink2,
                    )
                }
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text(
                    text = act.label,
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
            }
        }
        // Pads the row to four equal slots so that three buttons keep the same width as four. With
        // three actions one spacer is added and with four none. With five the count is negative,
        // so repeat runs zero times and the row holds five narrower columns.
        repeat(4 - actions.size) {
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * 聊天输入工具包的「😊」展开面板。两个 Tab：
 *  - 表情（默认）：30 枚 emoji，8 列
 *  - 我的表情：自定义贴纸，第一个槽位是 "+" 添加按钮
 */
@Composable
fun SbChatEmojiPanel(
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
    stickers: List<StickerUi> = emptyList(),
    onStickerPick: (String) -> Unit = {},
    /** 点 "+" 时的回调，由调用方注入。 */
    onAdd: () -> Unit = {},
    /** 长按某个已加入的表情，弹出删除确认 modal，确认后回传该表情 id。 */
    onStickerDelete: (String) -> Unit = {},
) {
    // Tab selection lives in remembered state, so it survives recomposition but starts again on
    // EMOJI whenever the panel re-enters composition.
    var tab by remember { mutableStateOf(SbChatEmojiTab.EMOJI) }
    // Non-null while the delete confirmation is showing; set by a long press in the sticker grid
    // and cleared by every modal action, including dismiss.
    var pendingDelete by remember { mutableStateOf<StickerUi?>(null) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp)
            .background(SbColors.Neutral.warmSurface),
    ) {
        // 网格区撑满可用高度并可滚动
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only the active tab's grid is composed, and it scrolls inside the weighted Box
            // above.
            when (tab) {
                SbChatEmojiTab.EMOJI -> SbChatEmojiGrid(onPick)
                // A sticker tap reports its image URL through onStickerPick, while a long press
                // only stages the sticker for confirmation; deletion by id happens in the modal
                // below.
                SbChatEmojiTab.STICKER -> SbChatStickerGrid(
                    stickers = stickers,
                    onStickerPick = onStickerPick,
                    onAdd = onAdd,
                    onStickerLongPress = { pendingDelete = it },
                )
            }
        }
        // 底部 Tab 切换栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SbColors.Neutral.surface)
                .padding(vertical = SbSpacingGenerated.xs),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tab bar sits below the weighted grid area, so it keeps its natural height and
            // the grid takes whatever remains of the 220dp.
            SbChatEmojiTabItem(
                label = "😀 表情",
                active = tab == SbChatEmojiTab.EMOJI,
                onClick = { tab = SbChatEmojiTab.EMOJI },
            )
            SbChatEmojiTabItem(
                label = "⭐ 我的表情",
                active = tab == SbChatEmojiTab.STICKER,
                onClick = { tab = SbChatEmojiTab.STICKER },
            )
        }
    }
    // 长按自定义表情：确认删除 modal
    pendingDelete?.let { sticker ->
        SbModal(
            title = "删除该表情？",
            primaryAction = ModalAction(
                label = "删除",
                onClick = {
                    onStickerDelete(sticker.id)
                    pendingDelete = null
                },
                isDanger = true,
            ),
            secondaryAction = ModalAction(
                label = "取消",
                onClick = { pendingDelete = null },
            ),
            onDismiss = { pendingDelete = null },
        )
    }
}

/**
 * The two states differ only in text colour. Because clickable is applied before padding, the
 * touch area includes the padding.
 */
@Composable
private fun SbChatEmojiTabItem(
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // 选中态品牌色字，普通态灰字
    Text(
        text = label,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.xs),
        color = if (active) SbColors.Brand.primary else SbColors.Neutral.ink3,
        style = SbTypeGenerated.labelMd,
    )
}

/**
 * Splits the 30 built-in emoji into rows of eight: three full rows and a last row of six. Tapping
 * an emoji passes its string to onPick.
 */
@Composable
private fun SbChatEmojiGrid(onPick: (String) -> Unit) {
    // 4 行 × 8 列 = 32 槽位（emoji 30 + 2 占位空白）
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        sbChatEmojis.chunked(8).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { e ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Only the glyph itself is clickable, not the whole weighted cell around
                        // it.
                        Text(
                            text = e,
                            fontSize = 26.sp,
                            modifier = Modifier.clickable { onPick(e) },
                        )
                    }
                }
                // Fills the short last row with two weight-1 spacers so its six emoji line up with
                // the columns above instead of spreading across the row.
                repeat(8 - row.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Lays out the add button followed by the caller's stickers in rows of four, and shows a hint when
 * there are no stickers.
 */
@Composable
private fun SbChatStickerGrid(
    stickers: List<StickerUi>,
    onStickerPick: (String) -> Unit,
    onAdd: () -> Unit,
    onStickerLongPress: (StickerUi) -> Unit,
) {
    // 第一格是 "+"（添加表情），与贴纸同尺寸 / 圆角；之后是贴纸
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        // A leading null marks the add-button slot, which keeps it in the first cell and lets it
        // share the same chunking, sizing and spacing as the stickers.
        val cells: List<StickerUi?> = listOf(null) + stickers
        // Example: five stickers give six cells, split into a row of four and a row of two; the
        // second row then gets two spacers.
        cells.chunked(4).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { cell ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The null check is the only thing that separates the add button from
                        // stickers, so every cell in the else branch is a real sticker.
                        if (cell == null) {
                            Box(
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                                    .background(SbColors.Neutral.surface)
                                    .clickable(onClick = onAdd),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Add,
                                    contentDescription = "添加表情",
                                    modifier = Modifier.size(28.dp),
                                    tint = SbColors.Neutral.ink2,
                                )
                            }
                        } else {
                            // Crop fills the 60dp square with the image. A tap reports only the
                            // image URL, while a long press passes the whole sticker up so the
                            // modal can later use its id.
                            AsyncImage(
                                model = cell.imageUrl,
                                contentDescription = "我的表情",
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .size(60.dp)
                                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                                    .background(SbColors.Neutral.surface)
                                    .combinedClickable(
                                        onClick = { onStickerPick(cell.imageUrl) },
                                        onLongClick = { onStickerLongPress(cell) },
                                    ),
                            )
                        }
                    }
                }
                // With an empty sticker list, the single row holds the add button plus three
                // spacers, keeping the button at a quarter of the width.
                repeat(4 - row.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
        // Checks the caller's list rather than the cells, since the cells always contain the add
        // slot.
        if (stickers.isEmpty()) {
            Text(
                text = "还没有自定义表情，点 + 添加",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
                modifier = Modifier.padding(top = SbSpacingGenerated.xs),
            )
        }
    }
}
