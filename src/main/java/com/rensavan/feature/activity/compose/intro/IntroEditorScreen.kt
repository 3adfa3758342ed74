/*
 * Renders a full-screen editor for an activity's rich intro: a top bar, a scrolling list of
 * heading, paragraph, quote, bullet-list and image blocks, and a bottom formatting toolbar. All
 * edits go to an IntroEditorState that is seeded once from the form of the ViewModel belonging to
 * the previous back-stack entry. Done writes the blocks back through setBlocks only when no upload
 * is running, validation passes and the state is dirty. Each text field pairs a focus requester,
 * which acts on the state's pending focus request after one frame, with a SentinelHolder that
 * keeps the displayed value in step with the model value. Leaving with unsaved changes goes
 * through a confirmation overlay, and image blocks open a sheet for moving them up or down.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.component.clearFocusOnTap
import com.rensavan.feature.activity.compose.ActivityComposeViewModel
import com.rensavan.feature.activity.paid.IntroOps
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceModalOverlay
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.race.boldAnnotated
import com.rensavan.feature.activity.race.lineTop
import com.rensavan.feature.common.nav.PlatformBackHandler
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 活动详情编辑器：顶部栏 + 块列表 + 底部工具栏。
 */
@Composable
fun IntroEditorScreen(nav: NavController) {
    // The editor has no ViewModel of its own; it borrows the one scoped to the screen below it.
    // The entry is remembered so later back-stack changes do not swap it mid-edit.
    val parent = remember { nav.previousBackStackEntry }
    // Without a previous entry there is no form to edit, so the screen pops itself on first
    // composition and draws nothing.
    if (parent == null) {
        LaunchedEffect(Unit) { nav.popBackStackSafely() }
        return
    }
    val activityId = parent.arguments?.getString("activityId")
    // Passing the parent entry as the store owner yields the ViewModel held in that entry's store,
    // so setBlocks lands in the form the underlying screen reads.
    val vm: ActivityComposeViewModel = koinViewModel(viewModelStoreOwner = parent) {
        if (activityId != null) parametersOf(activityId) else parametersOf()
    }
    // Seeded once with no remember key, so later form changes do not reset the editor; edits stay
    // local until Done.
    val control = remember { IntroEditorState(vm.form.value.blocks) }
    var errorText by remember { mutableStateOf<String?>(null) }
    // Index of the image block whose move sheet is open; null means the sheet is hidden.
    var moveFor by remember { mutableStateOf<Int?>(null) }
    var uploading by remember { mutableStateOf(false) }
    // The state object itself goes to ConfirmLeaveContent, while confirmLeave delegates to it for
    // local reads and writes.
    val confirmLeaveState = remember { mutableStateOf(false) }
    var confirmLeave by confirmLeaveState

    // 块列表一变就清掉校验提示。
    LaunchedEffect(control.blocks) { errorText = null }
    // The system back gesture takes the same path as the X button, so both respect the
    // unsaved-changes check.
    PlatformBackHandler(enabled = true) { leave(control, nav) { confirmLeave = true } }

    // The first callback receives the busy flag and clears any old error when an upload starts.
    // The second receives the upload Result. The returned launcher is what the toolbar's image
    // button calls.
    val pickImage = rememberAvatarPicker(
        { uploading = it; if (it) errorText = null },
        { r ->
            r.onSuccess { control.insertImage(it) }
            // A failed Result leaves the blocks untouched and only shows the message.
            if (r.exceptionOrNull() != null) errorText = "图片上传失败，请重试"
        },
        "ACTIVITY_IMAGE",
    )
    RaceTheme {
    Box(Modifier.fillMaxSize().background(RaceColors.paper)) {
        Column(Modifier.fillMaxSize()) {
            RaceTopBar(
                "活动详情",
                { leave(control, nav) { confirmLeave = true } },
                RaceIcons.x,
                "完成",
                RaceColors.coral,
                true,
                {
                    // Snapshot the blocks once so validation and saving see the same list.
                    val b = control.toBlocks()
                    // An upload in progress blocks Done outright; otherwise IntroOps.validate
                    // returns a message, or null when the blocks are acceptable.
                    val err = if (uploading) "图片上传中，请稍候" else IntroOps.validate(b)
                    if (err != null) { errorText = err; return@RaceTopBar }
                    // 有改动才写回，未改动时直接返回。
                    if (control.isDirty) vm.setBlocks(b)
                    // Reached only when there is no error, whether or not anything was saved.
                    nav.popBackStackSafely()
                },
            )
            errorText?.let {
                RaceLabel(it, modifier = Modifier.padding(horizontal = RaceDims.page, vertical = 6.dp),
                    style = RaceText.sans(12f, FontWeight.Bold), color = RaceColors.danger)
            }
            // weight(1f) gives the scrolling block list all the height between the top bar and the
            // toolbar.
            Column(
                Modifier
                    .weight(1f)
                    .clearFocusOnTap()
                    .verticalScroll(rememberScrollState())
                    .padding(start = RaceDims.page, end = RaceDims.page, top = 10.dp),
            ) {
                // key(b.key) ties each block's remembered focus requester and SentinelHolder to
                // the block rather than its index, so inserts, removals and moves do not hand one
                // block's state to another.
                control.blocks.forEachIndexed { i, b ->
                    key(b.key) {
                        // The first block passes a null previous type; a gap of 0 adds no spacer.
                        val gap = BlockGap.between(control.blocks.getOrNull(i - 1)?.type, b.type)
                        if (gap > 0) Spacer(Modifier.height(gap.dp))
                        // Only image blocks invoke onMove, which opens the move sheet for this
                        // index.
                        EditorBlock(control, i, b) { moveFor = i }
                    }
                }
                // 文末占位：点一下在末尾补段落。
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(160.dp)
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() },
                        ) { control.appendParagraph() },
                )
            }
            // Placed after the weighted list so it stays pinned at the bottom.
            IntroToolbar(control, uploading, onInsertImage = pickImage)
        }
        // Drawn last inside the Box so the overlay covers both the list and the toolbar.
        if (confirmLeave) {
            RaceModalOverlay(onDismiss = { confirmLeave = false }) {
                ConfirmLeaveContent(nav, confirmLeaveState)
            }
        }
    }
    // The sheet acts on the index captured when it opened, and every option closes it.
    moveFor?.let { i ->
        RaceSheet(onDismiss = { moveFor = null }) {
            Column(Modifier.padding(start = 22.dp, end = 22.dp, bottom = 28.dp)) {
                RaceLabel("移动图片", style = RaceText.heavy(18f), color = RaceColors.ink)
                Spacer(Modifier.height(10.dp))
                // true moves the block up and false moves it down.
                listOf("上移" to { control.move(i, true); moveFor = null }, "下移" to { control.move(i, false); moveFor = null }).forEach { (t, act) ->
                    Box(Modifier.fillMaxWidth().height(46.dp).clickable(onClick = act), contentAlignment = Alignment.CenterStart) {
                        RaceLabel(t, style = RaceText.sans(15f))
                    }
                }
            }
        }
    }
    }
}

/**
 * Shared by the back handler and the top bar's X button.
 */
private fun leave(control: IntroEditorState, controller: NavController, confirm: () -> Unit) {
    // 有未保存改动时先确认，否则直接返回。
    if (control.isDirty) confirm() else controller.popBackStackSafely()
}

/**
 * 行内加粗的显示变换：每段范围的两端各加一后交给 [boldAnnotated]，偏移映射保持不变。
 */
private fun boldTransform(ranges: List<List<Int>>): VisualTransformation {
    // Only two-element ranges are kept, and both ends move right by one: [0, 4] becomes [1, 5].
    val shifted = ranges.filter { it.size == 2 }.map { listOf(it[0] + 1, it[1] + 1) }
    // With the identity mapping, caret and selection offsets pass between field and display
    // unchanged.
    return VisualTransformation { input ->
        TransformedText(boldAnnotated(input.text, shifted), OffsetMapping.Identity)
    }
}

/**
 * 一个块（或列表项）的焦点请求者；[IntroEditorState.focusRequest] 指向它时，
 * 等一帧后再请求焦点，随后清掉该请求。
 */
@Composable
private fun rememberFocusFor(control: IntroEditorState, block: Int, item: Int?): FocusRequester {
    // Remembered per call site; inside key(...) it follows its block or list item.
    val focus = remember { FocusRequester() }
    val req = control.focusRequest
    // Restarts whenever the request object changes, and only the requester whose block index and
    // item index both match acts on it; block-level fields use a null item.
    LaunchedEffect(req) {
        if (req == null || req.block != block || req.item != item) return@LaunchedEffect
        // Waiting one frame lets a just-inserted field attach its requester before focus is
        // requested.
        withFrameNanos { }
        // requestFocus throws when the requester is not yet attached to a node; runCatching drops
        // that failure.
        runCatching { focus.requestFocus() }
        // Clearing it stops the same request from firing again on a later recomposition.
        control.clearFocusRequest()
    }
    return focus
}

/**
 * 按 [key] 记住一个 [SentinelHolder]；模型值变了就重建视图，
 * [SentinelHolder.restore] 置位时把视图恢复为模型对应的视图。
 */
@Composable
private fun rememberSentinelHolder(key: Any?, value: TextFieldValue): SentinelHolder {
    // A new holder is created only when the block or item key changes, not when its text changes.
    val holder = remember(key) { SentinelHolder(value) }
    // A model value that differs from the last one seen, as after undo or a type change, replaces
    // the displayed value during composition.
    if (value != holder.lastModel) {
        holder.lastModel = value
        holder.view = SentinelField.toView(value)
    }
    // When something sets restore, the next effect run rebuilds the view from the last model value
    // and lowers the flag, so the effect runs again on the next change.
    LaunchedEffect(holder.restore) {
        if (holder.restore) {
            holder.view = SentinelField.toView(holder.lastModel)
            holder.restore = false
        }
    }
    return holder
}

/**
 * 退格键按下时调用 [onBackspace]；它返回 true 时吞掉这次按键。
 */
private fun Modifier.backspaceOnEmpty(onBackspace: () -> Boolean): Modifier =
    onPreviewKeyEvent { it.type == KeyEventType.KeyDown && it.key == Key.Backspace && onBackspace() }

/**
 * 单个内容块的编辑视图，按块类型（h / p / q / ul / img）分别渲染；未知类型不渲染。
 */
@Composable
private fun EditorBlock(control: IntroEditorState, i: Int, b: EditBlock, onMove: () -> Unit) {
    // i is the block's current position, used by every state call below; it changes when blocks
    // move.
    val ink = RaceColors.ink
    val focus = rememberFocusFor(control, i, null)
    // Block-level holder keyed by the block key; list items get their own holders below.
    val holder = rememberSentinelHolder(b.key, b.text)
    // When focused, the field reports its index, which drives the toolbar highlights and the block
    // that setType and toggleBold act on. On a backspace key press the block is removed only if
    // its text is empty and removeIfEmpty agrees; otherwise the key reaches the field as usual.
    val textModifier = Modifier
        .focusRequester(focus)
        .onFocusChanged { if (it.isFocused) control.focus(i) }
        .backspaceOnEmpty { b.text.text.isEmpty() && control.removeIfEmpty(i) }
    val cursor = SolidColor(RaceColors.coral)

    // Shared by heading, paragraph and quote fields; the holder gets the new view value, a commit
    // lambda that stores text for this index, and the same empty-block removal used by the key
    // handler.
    fun onText(v: TextFieldValue) {
        holder.onValueChange(v, { control.editText(i, it) }) { b.text.text.isEmpty() && control.removeIfEmpty(i) }
    }

    // Unknown types fall through to the empty branch and render nothing.
    when (b.type) {
        "h" -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(10.dp).background(RaceColors.coral))
            BasicTextField(
                value = holder.view,
                onValueChange = ::onText,
                modifier = textModifier.weight(1f),
                textStyle = RaceText.heavy(17f, lh = 1.8f).copy(color = ink),
                cursorBrush = cursor,
                decorationBox = { inner ->
                    Box {
                        // The placeholder checks the model text, not the displayed value, and
                        // draws under the field.
                        if (b.text.text.isEmpty()) RaceLabel("小标题", style = RaceText.heavy(17f, lh = 1.8f), color = RaceColors.placeholder)
                        inner()
                    }
                },
            )
        }
        "p" -> BasicTextField(
            value = holder.view,
            onValueChange = ::onText,
            modifier = textModifier.fillMaxWidth(),
            textStyle = RaceText.sans(15f, lh = 1.8f).copy(color = RaceColors.body),
            visualTransformation = boldTransform(b.bold),
            cursorBrush = cursor,
            decorationBox = { inner ->
                Box {
                    if (b.text.text.isEmpty()) RaceLabel("写写这场活动：跑什么、费用包含什么、要带什么…", style = RaceText.sans(15f, lh = 1.8f), color = RaceColors.placeholder)
                    inner()
                }
            },
        )
        "ul" -> Column {
            // Each item is keyed by its own key, with a focus requester matched on (block, item)
            // and a holder of its own.
            b.items.forEachIndexed { j, item ->
                key(item.key) {
                    val itemFocus = rememberFocusFor(control, i, j)
                    val itemHolder = rememberSentinelHolder(item.key, item.text)
                    fun itemModifier(m: Modifier) = m
                        .focusRequester(itemFocus)
                        .onFocusChanged { if (it.isFocused) control.focusItem(i, j) }
                        .backspaceOnEmpty {
                            // An empty item is removed; a caret collapsed at offset 0 of any item
                            // but the first merges it into the one above; every other backspace is
                            // left to the field. Both checks read the model value, not the
                            // displayed one.
                            when {
                                item.text.text.isEmpty() -> { control.removeItem(i, j); true }
                                // 光标在行首时退格：与上一项合并。
                                j > 0 && item.text.selection.collapsed && item.text.selection.start == 0 -> {
                                    control.mergeItemUp(i, j); true
                                }
                                else -> false
                            }
                        }
                    // The dash column is a fixed 16 dp, so every item's text lines up.
                    Row {
                        RaceLabel("—", modifier = Modifier.width(16.dp), style = RaceText.sans(15f, lh = 1.8f), color = RaceColors.mute)
                        BasicTextField(
                            value = itemHolder.view,
                            onValueChange = { v ->
                                itemHolder.onValueChange(v, { control.editItem(i, j, it) }) {
                                    // Unlike the key handler, this callback merges any non-empty
                                    // item after the first without checking the caret; the first
                                    // item is never merged.
                                    when {
                                        item.text.text.isEmpty() -> { control.removeItem(i, j); true }
                                        j > 0 -> { control.mergeItemUp(i, j); true }
                                        else -> false
                                    }
                                }
                            },
                            modifier = itemModifier(Modifier.weight(1f)),
                            textStyle = RaceText.sans(15f, lh = 1.8f).copy(color = RaceColors.body),
                            visualTransformation = boldTransform(item.bold),
                            cursorBrush = cursor,
                        )
                    }
                }
            }
        }
        "q" -> Row(Modifier.height(IntrinsicSize.Min)) {
            Box(Modifier.width(4.dp).fillMaxHeight().background(ink))
            BasicTextField(
                value = holder.view,
                onValueChange = ::onText,
                modifier = textModifier.weight(1f).padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
                textStyle = RaceText.sans(14f, FontWeight.Bold, lh = 1.8f).copy(color = ink),
                visualTransformation = boldTransform(b.bold),
                cursorBrush = cursor,
            )
        }
        "img" -> Column(
            Modifier.fillMaxWidth().background(RaceColors.card).border(RaceDims.stroke, ink).padding(RaceDims.stroke),
        ) {
            Box {
                // Fixed 150 dp height with Crop, so every image block keeps the same height
                // whatever the picture's shape.
                AsyncImage(
                    model = b.url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().height(150.dp).background(RaceColors.mapLand),
                    contentScale = ContentScale.Crop,
                )
                // Drag opens the move sheet for this block; X removes the whole image block,
                // caption included.
                Row(Modifier.align(Alignment.TopEnd).padding(6.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    CtlSquare(RaceIcons.drag, onMove)
                    CtlSquare(RaceIcons.x) { control.remove(i) }
                }
            }
            // 图片说明
            val cap = b.cap
            // The caption edits a plain String through setCaption and has no focus requester or
            // holder, so focus requests never target it. Losing focus calls endCaptionEdit.
            BasicTextField(
                value = cap,
                onValueChange = { control.setCaption(i, it) },
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged { if (!it.isFocused) control.endCaptionEdit() }
                    .lineTop(RaceDims.stroke, ink)
                    .padding(top = RaceDims.stroke)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                textStyle = RaceText.sans(12f, lh = 1.8f).copy(color = RaceColors.mute),
                cursorBrush = cursor,
                decorationBox = { inner ->
                    Box {
                        if (b.cap.isEmpty()) RaceLabel("加图片说明（选填）", style = RaceText.sans(12f, lh = 1.8f), color = RaceColors.placeholder)
                        inner()
                    }
                },
            )
        }
        else -> {}
    }
}

/**
 * Dark 26 dp square with a 14 dp white icon; the whole square is the tap target.
 */
@Composable
private fun CtlSquare(icon: ImageVector, onClick: () -> Unit) {
    Box(Modifier.size(26.dp).background(RaceColors.ink).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(icon, null, modifier = Modifier.size(14.dp), tint = RaceColors.white)
    }
}

@Composable
private fun IntroToolbar(control: IntroEditorState, uploading: Boolean, onInsertImage: () -> Unit) {
    // getOrNull turns an index that no longer exists, such as after a removal, into no highlight
    // instead of a crash.
    val focusedBlock = control.focused?.let(control.blocks::getOrNull)
    // imePadding sits outside the background so the bar rides above the keyboard, while
    // navigationBarsPadding sits inside it so the dark fill reaches under the navigation bar.
    Row(
        Modifier.fillMaxWidth().imePadding().background(RaceColors.ink).navigationBarsPadding().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // Each type button lights up when the focused block already has that type, and tapping it
        // sets the type through the state.
        ToolBtn("标题", focusedBlock?.type == "h") { control.setType("h") }
        ToolBtn("正文", focusedBlock?.type == "p") { control.setType("p") }
        ToolBtn("B", control.boldActive, bold = true) { control.toggleBold() }
        ToolIcon(RaceIcons.listBullet, focusedBlock?.type == "ul") { control.setType("ul") }
        ToolIcon(RaceIcons.quote, focusedBlock?.type == "q") { control.setType("q") }
        // Disabled while an upload runs or once 20 images exist, which matches the 20 shown in the
        // counter.
        ToolIcon(RaceIcons.img, false, enabled = !uploading && control.imageCount < 20, onClick = onInsertImage)
        Spacer(Modifier.weight(1f))
        // Shows the state's word count and image count, for example 120 字 · 3/20 图.
        RaceLabel("${control.wordCount} 字 · ${control.imageCount}/20 图", color = RaceColors.white.copy(alpha = 0.6f), style = RaceText.mono(10f, 0.06f), modifier = Modifier.padding(end = 6.dp))
        // Enabled only while the state reports something to undo.
        ToolIcon(RaceIcons.undo, false, enabled = control.canUndo) { control.undo() }
    }
}

/**
 * Active buttons swap to a coral fill with dark text; bold picks the heavy style used for the B
 * button.
 */
@Composable
private fun ToolBtn(label: String, active: Boolean, bold: Boolean = false, onClick: () -> Unit) {
    Box(Modifier.height(34.dp).widthIn(min = 34.dp).background(if (active) RaceColors.coral else RaceColors.ink).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        RaceLabel(label, style = if (bold) RaceText.heavy(13f) else RaceText.sans(13f, FontWeight.ExtraBold), color = if (active) RaceColors.ink else RaceColors.white)
    }
}

@Composable
private fun ToolIcon(icon: ImageVector, active: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // A disabled icon is drawn at 40% opacity and its clickable is disabled too, so taps do
    // nothing.
    Box(Modifier.height(34.dp).widthIn(min = 34.dp).graphicsLayer { alpha = if (enabled) 1f else 0.4f }.background(if (active) RaceColors.coral else RaceColors.ink).clickable(enabled = enabled, onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = if (active) RaceColors.ink else RaceColors.white)
    }
}
