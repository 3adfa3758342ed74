/*
 * Edits intro content made of typed blocks: text types, lists ("ul") and images ("img"), with bold
 * kept as [start, end) character ranges. normalizeBold is the common cleanup step. shiftBold,
 * toggleBold and the list/text mappers all return ranges in that normalized shape, and convert
 * uses the mappers when a block switches to or from a list. The remaining functions reorder
 * blocks, count content, flatten it to plain text and check limits.
 */
package com.rensavan.feature.activity.paid

import kotlin.math.max
import kotlin.math.min

/**
 * Pure image+text block operations for intro editing.
 * No Android framework deps.
 */
object IntroOps {

    /**
     * Clamps each two-element range to [0, len] and drops malformed or empty ones, then sorts by
     * start and merges overlapping or touching ranges. For example, len 10 with
     * [[5,12],[0,3],[2,4]] gives [[0,4],[5,10]].
     */
    fun normalizeBold(len: Int, ranges: List<List<Int>>): List<List<Int>> {
        val cleaned = ranges
            .filter { it.size == 2 }
            .map { (a, b) -> a.coerceIn(0, len) to b.coerceIn(0, len) }
            .filter { it.second > it.first }
            .sortedBy { it.first }
        val out = mutableListOf<Pair<Int, Int>>()
        for (r in cleaned) {
            val last = out.lastOrNull()
            if (last != null && r.first <= last.second) {
                out[out.size - 1] = last.first to maxOf(last.second, r.second)
            } else out.add(r)
        }
        return out.map { listOf(it.first, it.second) }
    }

    /**
     * Expands the old ranges into per-character flags, maps those flags onto the new string, then
     * turns them back into ranges.
     */
    fun shiftBold(old: String, new: String, ranges: List<List<Int>>): List<List<Int>> {
        val oldBold = BooleanArray(old.length)
        normalizeBold(old.length, ranges).forEach { (a, b) ->
            for (i in a until b) oldBold[i] = true
        }
        // Common prefix and suffix keep their bold flags; only the edited middle is recomputed.
        var p = 0
        while (p < old.length && p < new.length && old[p] == new[p]) p++
        var os = old.length
        var ns = new.length
        // The suffix scan stops at p, so prefix and suffix never overlap. For example, "aa" to
        // "aaa" gives p=2, os=2 and ns=3, which leaves an empty old middle and a new middle of
        // "a".
        while (os > p && ns > p && old[os - 1] == new[ns - 1]) { os--; ns-- }
        val newBold = BooleanArray(new.length)
        for (i in 0 until p) newBold[i] = oldBold[i]
        val tail = old.length - os
        for (i in 0 until tail) newBold[ns + i] = oldBold[os + i]
        val oldMid = old.substring(p, os)
        val newMid = new.substring(p, ns)
        // If the new middle occurs inside the old middle, as when text is deleted inside the edit,
        // its flags are copied from that position. If either middle is empty, the insertion rule
        // below applies instead.
        val idx = if (oldMid.isNotEmpty() && newMid.isNotEmpty()) oldMid.indexOf(newMid) else -1
        if (idx >= 0) {
            for (i in newMid.indices) newBold[p + i] = oldBold[p + idx + i]
        } else {
            // Inserted text is bold only when surrounded by bold on both sides.
            val toBold = p > 0 && oldBold[p - 1] && os < old.length && oldBold[os]
            for (i in p until ns) newBold[i] = toBold
        }
        // Collapsing flags into maximal runs makes the result already sorted and merged.
        val out = mutableListOf<List<Int>>()
        var i = 0
        while (i < new.length) {
            if (newBold[i]) {
                var e = i
                while (e < new.length && newBold[e]) e++
                out.add(listOf(i, e)); i = e
            } else i++
        }
        return out
    }

    /**
     * The selection may be reversed. An empty selection only normalizes the ranges. Bold is
     * removed only when one range covers the whole selection; otherwise the selection is added.
     * For example, [[0,10]] with selection 3..5 becomes [[0,3],[5,10]].
     */
    fun toggleBold(ranges: List<List<Int>>, selStart: Int, selEnd: Int, len: Int): List<List<Int>> {
        val s = min(selStart, selEnd).coerceIn(0, len)
        val e = max(selStart, selEnd).coerceIn(0, len)
        if (e <= s) return normalizeBold(len, ranges)
        val r = normalizeBold(len, ranges)
        val fully = r.any { it[0] <= s && it[1] >= e }
        if (fully) {
            val next = mutableListOf<List<Int>>()
            for (x in r) {
                when {
                    // Ranges outside the selection are kept. Overlapping ones keep only their
                    // parts before s and after e.
                    x[1] <= s || x[0] >= e -> next.add(listOf(x[0], x[1]))
                    else -> {
                        if (x[0] < s) next.add(listOf(x[0], s))
                        if (x[1] > e) next.add(listOf(e, x[1]))
                    }
                }
            }
            return normalizeBold(len, next)
        }
        return normalizeBold(len, r + listOf(listOf(s, e)))
    }

    /**
     * Joins item texts with '\n' and shifts each item's bold ranges by the running offset, which
     * counts the separator. For example, items "ab" and "cd" with [0,1] on the second give
     * "ab\ncd" and [3,4].
     */
    fun ulToText(items: List<IntroItem>): Pair<String, List<List<Int>>> {
        val textBuf = StringBuilder()
        val boldOut = mutableListOf<List<Int>>()
        var off = 0
        items.forEachIndexed { k, it ->
            for (r in it.bold) boldOut.add(listOf(r[0] + off, r[1] + off))
            textBuf.append(it.text)
            off += it.text.length
            if (k < items.size - 1) {
                textBuf.append('\n'); off += 1
            }
        }
        return textBuf.toString() to boldOut
    }

    /**
     * Clips each range to its line and rebases it to the line start. Blank lines produce no item
     * but still advance off by their length plus one, so later lines keep correct offsets.
     */
    fun textToUl(text: String, ranges: List<List<Int>>): List<IntroItem> {
        val lines = text.split('\n')
        val items = mutableListOf<IntroItem>()
        var off = 0
        lines.forEach { line ->
            val start = off
            val end = off + line.length
            if (line.isNotBlank()) {
                val r = ranges.mapNotNull { rg ->
                    val a = maxOf(rg[0], start) - start
                    val b = minOf(rg[1], end) - start
                    if (b > a) listOf(a, b) else null
                }
                items.add(IntroItem(line, normalizeBold(line.length, r)))
            }
            off += line.length + 1
        }
        return items
    }

    fun convert(b: IntroBlock, toType: String): IntroBlock {
        // Image blocks never convert, and asking for the same type returns the block itself.
        if (b.t == toType || b.t == "img" || toType == "img") return b
        return when {
            toType == "ul" -> {
                // Empty or all-blank text still yields one empty item.
                val items = textToUl(b.text ?: "", b.bold).ifEmpty { listOf(IntroItem("")) }
                IntroBlock(t = "ul", items = items)
            }
            // Turning a non-list type into another non-list type only changes t and keeps text and
            // bold.
            b.t == "ul" -> {
                val (t, bold) = ulToText(b.items ?: emptyList())
                IntroBlock(t = toType, text = t, bold = bold)
            }
            else -> b.copy(t = toType)
        }
    }

    fun <T> move(list: List<T>, index: Int, up: Boolean): List<T> {
        val to = if (up) index - 1 else index + 1
        // An out-of-range index, or a move past either end, returns the original list unchanged.
        if (index < 0 || index >= list.size || to < 0 || to >= list.size) return list
        val a = list.toMutableList()
        val t = a[index]; a[index] = a[to]; a[to] = t
        return a
    }

    /**
     * Image captions are not counted.
     */
    fun charCount(blocks: List<IntroBlock>): Int = blocks.sumOf { b ->
        (b.text?.length ?: 0) + (b.items ?: emptyList()).sumOf { it.text.length }
    }

    fun imageCount(blocks: List<IntroBlock>): Int =
        blocks.count { it.t == "img" && !it.removed }

    fun plainText(blocks: List<IntroBlock>): String {
        val parts = mutableListOf<String>()
        blocks.forEach { b ->
            when (b.t) {
                "img" -> { /* skip */ }
                "ul" -> (b.items ?: emptyList()).forEach { parts.add("· ${it.text}") }
                else -> b.text?.let { parts.add(it) }
            }
        }
        return parts.joinToString("\n")
    }

    /**
     * Checks each block in order, then the image and total character counts, and returns the first
     * failing message or null. Blocks marked removed still count toward the 100-block limit but
     * not toward images.
     */
    fun validate(blocks: List<IntroBlock>): String? {
        if (blocks.size > 100) return "图文内容块太多（最多 100 块）"
        for (b in blocks) {
            when (b.t) {
                "h" -> if ((b.text?.length ?: 0) > 40) return "小标题最多 40 字"
                "ul" -> {
                    if ((b.items ?: emptyList()).size > 20) return "单个列表最多 20 项"
                    if ((b.items ?: emptyList()).any { it.text.length > 200 }) return "列表每项最多 200 字"
                }
                "img" -> if ((b.cap?.length ?: 0) > 60) return "图片说明最多 60 字"
                else -> if ((b.text?.length ?: 0) > 1000) return "单段最多 1000 字"
            }
        }
        if (imageCount(blocks) > 20) return "图片最多 20 张"
        if (charCount(blocks) > 5000) return "文字合计最多 5000 字"
        return null
    }
}
