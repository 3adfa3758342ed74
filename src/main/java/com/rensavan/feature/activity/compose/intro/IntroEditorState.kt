package com.rensavan.feature.activity.compose.intro

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.IntroItem
import com.rensavan.feature.activity.paid.IntroOps

/**
 * Editor state for the structured intro: the editable blocks, the focused block and
 * bullet row, focus requests for the text fields, and an undo history of up to 30
 * snapshots. [toBlocks] gives the serialized form.
 */
public class IntroEditorState(
    initial: List<IntroBlock>,
) {
    /**
     * Block and item keys come from this counter, so they are unique within one instance and start
     * at 1.
     */
    private var seq = 0L

    private fun nextKey(): Long {
        seq++; return seq
    }

    private fun toEdit(b: IntroBlock): EditBlock =
        EditBlock(
            key = nextKey(),
            type = b.t,
            text = TextFieldValue(b.text.orEmpty()),
            bold = b.bold,
            items = b.items.orEmpty().map { EditItem(nextKey(), TextFieldValue(it.text), it.bold) },
            url = b.url,
            cap = b.cap.orEmpty(),
        )

    /**
     * This must stay declared before original, which calls toBlocks() on it during construction.
     * Blocks marked removed are dropped, and an empty result becomes one empty paragraph, so
     * blocks starts non-empty.
     */
    public var blocks: List<EditBlock> by mutableStateOf(
        initial
            .filter { !it.removed }
            .map { toEdit(it) }
            .ifEmpty { listOf(EditBlock(nextKey(), "p")) },
    )
        private set

    /** Serialized form at load time; [isDirty] compares against it. */
    private val original: List<IntroBlock> = toBlocks()

    public var focused: Int? by mutableStateOf(null)
        private set

    /**
     * Pending focus target for a block (or a bullet item), consumed by the UI and
     * cleared with [clearFocusRequest]. The tick makes a repeated request for the
     * same field distinct.
     */
    public var focusRequest: FocusRequest? by mutableStateOf(null)
        private set

    private var focusTick = 0

    private fun request(block: Int, item: Int? = null) {
        // The tick makes each request differ from the last, even for the same field.
        focusTick++
        focusRequest = FocusRequest(block, item, focusTick)
    }

    public fun clearFocusRequest() {
        focusRequest = null
    }

    public fun focus(i: Int?) {
        focused = i
    }

    /**
     * Same text, with a collapsed caret at its end.
     */
    private fun endOf(v: TextFieldValue): TextFieldValue = v.copy(selection = TextRange(v.text.length))

    private val history = ArrayDeque<List<EditBlock>>()
    /**
     * A pending caption group counts, because undo flushes it into the history before popping.
     */
    public val canUndo: Boolean get() = history.isNotEmpty() || captionBase != null

    private fun pushHistory(snapshot: List<EditBlock>) {
        history.addLast(snapshot)
        // Only the 30 newest snapshots are kept. The oldest is dropped first.
        if (history.size > 30) history.removeFirst()
    }

    // Caption keystrokes are coalesced into one undo entry per caption edit session.
    private var captionBase: List<EditBlock>? = null
    private var captionKey: Long? = null

    private fun flushCaption() {
        val base = captionBase
        captionBase = null
        captionKey = null
        // A caption group that ends as it started adds no undo entry.
        if (base != null && base != blocks) pushHistory(base)
    }

    public fun endCaptionEdit() {
        flushCaption()
    }

    /**
     * Closes a pending caption group, pushes the current blocks onto the history and
     * replaces them with [next]. Focus requests are made by the callers.
     */
    private fun commit(next: List<EditBlock>) {
        // Flushing first puts a pending caption group below this snapshot, so undo steps come back
        // in the order they happened.
        flushCaption()
        pushHistory(blocks)
        blocks = next
    }

    /** Does the serialized working copy differ from what was loaded? */
    public val isDirty: Boolean get() = toBlocks() != original

    // ---- text ops -----------------------------------------------------------------

    /**
     * Text edit of one paragraph-like block. Newlines stay in the text, except in a
     * heading, where Enter splits the block.
     */
    public fun editText(
        i: Int,
        v: TextFieldValue,
    ) {
        val b = blocks.getOrNull(i) ?: return
        if (b.type == "h" && '\n' in v.text) {
            // Split the heading at the first newline; the rest becomes a new paragraph
            // with further newlines turned into spaces.
            val a = v.text.substringBefore('\n')
            // "Title\nmore\ntext" gives heading "Title" and paragraph "more text", with the caret
            // at the paragraph's start.
            val rest = v.text.substringAfter('\n').replace('\n', ' ')
            val edited =
                blocks.toMutableList().apply {
                    // Headings hold no bold, so the heading part drops its spans. Its caret sits
                    // at its end.
                    this[i] = b.copy(text = TextFieldValue(a, TextRange(a.length)), bold = emptyList())
                    add(i + 1, EditBlock(nextKey(), "p", TextFieldValue(rest, TextRange(0))))
                }
            commit(edited)
            focused = i + 1
            request(i + 1)
            return
        }
        val bold = IntroOps.shiftBold(b.text.text, v.text, b.bold)
        // Keystrokes make no history entry. An undo returns to the snapshot taken at the last
        // commit, so typing since then is dropped with it.
        blocks = blocks.toMutableList().apply { this[i] = b.copy(text = v, bold = bold) }
    }

    /** Text edit of one bullet row. A newline splits the bullet into several rows and
     *  the row holding the caret gets focus. */
    public fun editItem(
        i: Int,
        item: Int,
        v: TextFieldValue,
    ) {
        val b = blocks.getOrNull(i) ?: return
        val old = b.items.getOrNull(item) ?: return
        val bold = IntroOps.shiftBold(old.text.text, v.text, old.bold)
        if ('\n' !in v.text) {
            blocks =
                blocks.toMutableList().apply {
                    val its = b.items.toMutableList().apply { this[item] = old.copy(text = v, bold = bold) }
                    this[i] = b.copy(items = its)
                }
            return
        }
        val raw = v.text
        val segStart = ArrayList<Int>()
        val segText = ArrayList<String>()
        var start = 0
        // There is one segment per newline-separated piece, so "ab\n" gives "ab" and an empty row.
        // segStart holds each piece's offset in raw.
        while (true) {
            val nl = raw.indexOf('\n', start)
            segStart.add(start)
            segText.add(if (nl < 0) raw.substring(start) else raw.substring(start, nl))
            if (nl < 0) break
            start = nl + 1
        }
        val caret = v.selection.end
        // The caret row is the last segment starting at or before the caret. In "ab\ncd", caret 3
        // picks row 1 and caret 2 (just before the newline) picks row 0.
        val caretSeg = segStart.indexOfLast { it <= caret }.coerceAtLeast(0)
        val segs =
            segText.mapIndexed { idx, t ->
                val ss = segStart[idx]
                val end = ss + t.length
                val segBold =
                    bold.mapNotNull { r ->
                        val s = maxOf(r[0], ss) - ss
                        val e = minOf(r[1], end) - ss
                        if (e > s) listOf(s, e) else null
                    }
                val caretIn = idx == caretSeg
                EditItem(
                    if (idx == 0) old.key else nextKey(),
                    TextFieldValue(t, if (caretIn) TextRange((caret - ss).coerceIn(0, t.length)) else TextRange(0)),
                    IntroOps.normalizeBold(t.length, segBold),
                )
            }
        val its = b.items.toMutableList()
        its.removeAt(item)
        its.addAll(item, segs)
        commit(
            blocks.toMutableList().apply { this[i] = b.copy(items = its) },
        )
        focusedItem = item + caretSeg
        request(i, focusedItem)
    }

    /** Deletes one bullet; removing the only bullet turns the block into an empty
     *  paragraph. */
    public fun removeItem(
        i: Int,
        item: Int,
    ) {
        val b = blocks.getOrNull(i) ?: return
        if (item !in b.items.indices) return
        if (b.items.size <= 1) {
            // The paragraph keeps the block's key.
            commit(blocks.toMutableList().apply { this[i] = EditBlock(b.key, "p") })
            focused = i
            request(i)
            return
        }
        val its = b.items.filterIndexed { idx, _ -> idx != item }
        // Removing row 0 focuses the new first row with its selection unchanged. Otherwise the
        // previous row gets focus with the caret at its end.
        val cursor = if (item > 0) item - 1 else 0
        val prev = its[cursor]
        val fixed =
            its.toMutableList().apply {
                if (item > 0) this[cursor] = prev.copy(text = endOf(prev.text))
            }
        commit(blocks.toMutableList().apply { this[i] = b.copy(items = fixed) })
        focusedItem = cursor
        request(i, cursor)
    }

    /** Joins bullet [item] into the previous bullet; the caret lands at the join point. */
    public fun mergeItemUp(
        i: Int,
        item: Int,
    ) {
        val b = blocks.getOrNull(i) ?: return
        // Row 0 has nothing above it to merge into.
        if (item < 1 || item !in b.items.indices) return
        val prev = b.items[item - 1]
        val cur = b.items[item]
        val joinAt = prev.text.text.length
        val merged = prev.text.text + cur.text.text
        // The joined row's bold spans shift by prev's length. "ab" + "cd" with [0,1] on "cd" gives
        // [2,3].
        val bold = prev.bold + cur.bold.map { listOf(it[0] + joinAt, it[1] + joinAt) }
        val fixed =
            prev.copy(
                text = TextFieldValue(merged, TextRange(joinAt)),
                bold = IntroOps.normalizeBold(merged.length, bold),
            )
        val its = b.items.toMutableList().apply { this[item - 1] = fixed }.apply { removeAt(item) }
        commit(blocks.toMutableList().apply { this[i] = b.copy(items = its) })
        focusedItem = item - 1
        request(i, item - 1)
    }

    /** Focused bullet row of a ul block. */
    public var focusedItem: Int by mutableStateOf(0)

    public fun focusItem(
        i: Int,
        item: Int,
    ) {
        focused = i
        focusedItem = item
    }

    public fun toggleBold() {
        val i = focused ?: return
        val b = blocks.getOrNull(i) ?: return
        if (b.type == "ul") {
            val item = b.items.getOrNull(focusedItem) ?: return
            val sel = item.text.selection
            val next = IntroOps.toggleBold(item.bold, sel.start, sel.end, item.text.text.length)
            val its = b.items.toMutableList().apply { this[focusedItem] = item.copy(bold = next) }
            commit(blocks.toMutableList().apply { this[i] = b.copy(items = its) })
            return
        }
        if (b.type == "img" || b.type == "h") return // images and headings carry no bold
        val sel = b.text.selection
        val next = IntroOps.toggleBold(b.bold, sel.start, sel.end, b.text.text.length)
        commit(blocks.toMutableList().apply { this[i] = b.copy(bold = next) })
    }

    /**
     * True when the whole non-empty selection lies inside one bold span; partial or
     * mixed selections count as not bold.
     */
    public val boldActive: Boolean
        get() {
            val i = focused ?: return false
            val b = blocks.getOrNull(i) ?: return false
            val (text, spans) =
                when (b.type) {
                    "h", "img" -> return false // no bold marks / no marks at all
                    "ul" -> {
                        val item = b.items.getOrNull(focusedItem) ?: return false
                        item.text to item.bold
                    }
                    else -> b.text to b.bold
                }
            val sel = text.selection
            if (sel.collapsed) return false
            // A selection may run backwards, so it is ordered first.
            val s = minOf(sel.start, sel.end)
            val e = maxOf(sel.start, sel.end)
            return IntroOps.normalizeBold(text.text.length, spans).any { it[0] <= s && it[1] >= e }
        }

    /**
     * Converts the focused block to type [t], keeping its key. Choosing the current
     * ul or q type again turns the block back into a paragraph.
     */
    public fun setType(t: String) {
        val req = focused ?: return
        val b = blocks.getOrNull(req) ?: return
        if (b.type == "img") return
        var toType = t
        if (b.type == t && (t == "ul" || t == "q")) toType = "p" // toggling ul/q off
        if (toType == b.type) return
        val prepared =
            IntroOps.convert(fromEdit(b), toType).let {
                // Same rules as a heading split: no newlines and no bold in a heading.
                if (toType == "h") it.copy(text = it.text.orEmpty().replace('\n', ' '), bold = emptyList()) else it
            }
        // The converted block keeps the old key.
        val converted =
            toEdit(prepared).let {
                when {
                    // caret at the end of the last item, or of the text
                    it.type == "ul" -> it.copy(items = it.items.mapIndexed { idx, x -> if (idx == it.items.lastIndex) x.copy(text = endOf(x.text)) else x })
                    else -> it.copy(text = endOf(it.text))
                }
            }.copy(key = b.key)
        commit(blocks.toMutableList().apply { this[req] = converted })
        // An empty item list has lastIndex -1, which is clamped to row 0.
        focusedItem = if (converted.type == "ul") converted.items.lastIndex.coerceAtLeast(0) else 0
        request(req, if (converted.type == "ul") focusedItem else null)
    }

    // ---- block ops ----------------------------------------------------------------

    /**
     * Inserts an image after the focused (or last) block. An empty paragraph follows
     * it unless the next block is a non-image block; focus moves to the block after
     * the image.
     */
    public fun insertImage(url: String) {
        // Without focus, the image goes after the last block.
        val req = focused ?: blocks.lastIndex
        val next = blocks.getOrNull(req + 1)
        // Either the following non-image block or the added paragraph ends up at req + 2, so the
        // focus target below always exists.
        val needPara = next == null || next.type == "img"
        val inserted =
            blocks.toMutableList().apply {
                add(req + 1, EditBlock(nextKey(), "img", url = url))
                if (needPara) add(req + 2, EditBlock(nextKey(), "p"))
            }
        commit(inserted)
        focused = req + 2
        if (blocks[req + 2].type == "ul") {
            focusedItem = 0
            request(req + 2, 0)
        } else {
            request(req + 2)
        }
    }

    /** Caption edit, stripped via SentinelField and capped at 60 chars; consecutive
     *  edits of one caption share one undo entry. */
    public fun setCaption(
        i: Int,
        cap: String,
    ) {
        val b = blocks.getOrNull(i) ?: return
        // A different caption starts a new group. The previous group is pushed first, and the
        // snapshot is taken before this keystroke.
        if (captionKey != b.key) { // first edit of another caption → snapshot
            flushCaption()
            captionBase = blocks
            captionKey = b.key
        }
        // The 60-character cap counts the stripped text.
        blocks = blocks.toMutableList().apply { this[i] = b.copy(cap = SentinelField.strip(cap).take(60)) }
    }

    public fun move(
        i: Int,
        up: Boolean,
    ) {
        val swapped = IntroOps.move(blocks, i, up)
        // IntroOps.move returns the same list when nothing moves. The identity check then skips
        // the undo entry and the focus change.
        if (swapped === blocks) return
        val j = if (up) i - 1 else i + 1
        // Focus follows the moved block, and the swapped neighbour takes over its old index.
        focused =
            when (focused) {
                i -> j
                j -> i
                else -> focused
            }
        commit(swapped)
    }

    public fun remove(i: Int) {
        if (i !in blocks.indices) return
        // Removing the only block leaves one new empty paragraph.
        val out = blocks.filterIndexed { idx, _ -> idx != i }.ifEmpty { listOf(EditBlock(nextKey(), "p")) }
        commit(out)
        // Focus on the removed block is cleared. Focus on a later block shifts down with it.
        focused =
            when {
                focused == null || focused == i -> null
                focused!! > i -> focused!! - 1
                else -> focused
            }
    }

    /**
     * Backspace in an empty paragraph, quote or heading: removes the block and moves
     * focus to the nearest non-image block before it (caret at its end), or else to
     * the nearest one after it. Images, lists and non-empty blocks are left alone.
     * Returns true if the block was removed.
     */
    public fun removeIfEmpty(
        i: Int
    ): Boolean {
        val b = blocks.getOrNull(i) ?: return false
        // The only block is never removed.
        if (blocks.size <= 1 || b.type == "img" || b.type == "ul" || b.text.text.isNotEmpty()) return false
        val rmIdx = i
        val without = blocks.filterIndexed { idx, _ -> idx != rmIdx }
        val prev = (rmIdx - 1 downTo 0).firstOrNull { blocks[it].type != "img" }
        val neighbour = prev ?: (rmIdx + 1 until blocks.size).firstOrNull { blocks[it].type != "img" }
        // index of the neighbour once the block is gone
        val keep = neighbour?.let { if (it > rmIdx) it - 1 else it }
        val fixed =
            without.toMutableList().apply {
                if (keep != null) {
                    val blockAt = this[keep]
                    this[keep] =
                        when {
                            // A list before the removed block gets the caret at the end of its
                            // last row.
                            blockAt.type == "ul" && prev != null -> blockAt.copy(items = blockAt.items.toMutableList().apply { if (isNotEmpty()) set(lastIndex, last().copy(text = endOf(last().text))) })
                            blockAt.type == "ul" -> blockAt
                            prev != null -> blockAt.copy(text = endOf(blockAt.text))
                            else -> blockAt // no block before it: the following block keeps its selection
                        }
                }
            }
        commit(fixed)
        if (keep != null) {
            focused = keep
            val tb = blocks[keep]
            // A list before the removed block gets its last row focused, one after it its first.
            if (tb.type == "ul") {
                focusedItem = if (prev != null) tb.items.lastIndex else 0
                request(keep, focusedItem)
            } else {
                request(keep)
            }
        } else {
            focused = null
        }
        return true
    }

    /**
     * Focuses a trailing empty paragraph if there is one; otherwise appends a new
     * paragraph and focuses it.
     */
    public fun appendParagraph() {
        // Never throws: init, remove and removeIfEmpty all leave at least one block, and every
        // commit keeps or grows the list.
        val lastBlock = blocks.last()
        // A trailing empty paragraph is reused, with no history entry.
        if (lastBlock.type == "p" && lastBlock.text.text.isEmpty()) {
            focused = blocks.lastIndex
            request(blocks.lastIndex)
            return
        }
        commit(blocks + EditBlock(nextKey(), "p"))
        focused = blocks.lastIndex
        request(blocks.lastIndex)
    }

    public fun undo() {
        flushCaption() // a pending caption group becomes its own undo step first
        history.removeLastOrNull()?.let {
            blocks = it
            // Focus is dropped if the restored list is shorter than the focused index.
            focused = focused?.takeIf { f -> f < blocks.size }
        }
    }

    // ---- model → blocks -------------------------------------------------------------

    /** Editor block → serialized block: text goes through SentinelField.strip, bold
     *  spans are normalized, a blank caption becomes null. */
    private fun fromEdit(b: EditBlock): IntroBlock =
        when (b.type) {
            "img" ->
                IntroBlock(
                    "img",
                    url = b.url,
                    cap = SentinelField.strip(b.cap).ifBlank { null },
                )
            "ul" ->
                IntroBlock(
                    "ul",
                    items =
                        b.items.map { item ->
                            val text = SentinelField.strip(item.text.text)
                            IntroItem(text, IntroOps.normalizeBold(text.length, item.bold))
                        },
                )
            else -> {
                val text = SentinelField.strip(b.text.text)
                IntroBlock(
                    b.type,
                    text = text,
                    bold = IntroOps.normalizeBold(text.length, b.bold),
                )
            }
        }

    /** The serialized doc without empty rows: blank bullet items, lists left without
     *  items and blank text blocks are dropped; images are always kept. */
    public fun toBlocks(): List<IntroBlock> {
        // isDirty compares this output, so blank rows alone never make the state dirty.
        val all = blocks.map { fromEdit(it) }
        return all.mapNotNull { b ->
            val kept: IntroBlock? =
                when (b.t) {
                    "img" -> b
                    "ul" -> {
                        val items = b.items.orEmpty().filter { it.text.isNotBlank() }
                        if (items.isEmpty()) null else b.copy(items = items)
                    }
                    else -> if (b.text.isNullOrBlank()) null else b
                }
            kept
        }
    }

    /** Counted via [IntroOps.charCount] over the serialized doc. */
    public val wordCount: Int get() = IntroOps.charCount(toBlocks())

    public val imageCount: Int get() = IntroOps.imageCount(toBlocks())
}
