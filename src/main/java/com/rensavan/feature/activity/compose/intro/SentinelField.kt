/*
 * Pure conversions between a clean text model and a view whose text starts with a sentinel
 * character. toView shifts offsets right by one, interpret maps a text field callback back to
 * either a clean Edit or BackspaceAtStart, and resolveView picks what the field should show next.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 首字符哨兵：视图文本恒以不可见哨兵字符 [SENTINEL] 开头，使文本框始终非空，
 * 从而能识别光标位于首个真实字符左侧时的 Backspace。
 *
 * - 模型中的正文恒为干净文本（无哨兵）；
 * - 模型↔视图的转换集中在此（纯函数，可单测）。
 */
internal object SentinelField {
    val SENTINEL = '\u200B'   // U+200B ZERO WIDTH SPACE（不占显示宽度）

    /** 去除哨兵，得到干净文本。 */
    fun strip(text: String): String = if (SENTINEL in text) text.replace(SENTINEL.toString(), "") else text

    /** 把模型（干净文本）包装为渲染用视图：哨兵前缀 + 选区/合成区右移 1。 */
    fun toView(model: TextFieldValue): TextFieldValue = TextFieldValue(
        text = SENTINEL + model.text,
        selection = TextRange(model.selection.start + 1, model.selection.end + 1),
        composition = model.composition?.let { TextRange(it.start + 1, it.end + 1) },
    )

    /** 视图 offset → 模型 offset：先夹到 [0, 视图长度]，再减去其前面的哨兵个数。 */
    private fun toModelOffset(text: String, off: Int): Int {
        // Clamping first keeps the scan inside the string. For example, in a view made of the
        // sentinel plus "ab", offset 3 has one sentinel before it and maps to model offset 2.
        val c = off.coerceIn(0, text.length)
        var sentinels = 0
        for (i in 0 until c) if (text[i] == SENTINEL) sentinels++
        return c - sentinels
    }

    /** 一次输入对应的语义变化。 */
    sealed interface Change {
        /** 普通编辑：[model] 为剥去哨兵后的干净值。 */
        data class Edit(val model: TextFieldValue) : Change
        /** 光标位于首个真实字符左侧时的 Backspace（删掉了哨兵）。 */
        data object BackspaceAtStart : Change
    }

    /**
     * 把文本框回传的新值解释为一次语义 [Change]。纯函数，不改写视图——视图由 [resolveView] 决定。
     *
     * - 旧视图以哨兵开头、光标折叠在 1、新文本恰为删去哨兵后的旧文本 → [Change.BackspaceAtStart]；
     * - 其余一切 → [Change.Edit]（剥哨兵并换算选区/合成区偏移）。
     */
    fun interpret(oldView: TextFieldValue, newView: TextFieldValue): Change {
        // ── 识别删掉哨兵的 Backspace ──
        val isAtStartBackspace = oldView.text.startsWith(SENTINEL) &&
            oldView.selection.collapsed && oldView.selection.start == 1 &&
            newView.text == oldView.text.substring(1)
        // Returning here matters because stripping text that lost its sentinel gives the same
        // clean text, which would pass as an ordinary edit that changed nothing.
        if (isAtStartBackspace) return Change.BackspaceAtStart

        // ── 普通编辑：剥哨兵、换算偏移，空合成区记为 null ──
        val rawText = newView.text
        // Every sentinel is removed, not only the leading one, so sentinels anywhere in the new
        // text never reach the model.
        val stripped = strip(rawText)
        val sel = TextRange(toModelOffset(rawText, newView.selection.start), toModelOffset(rawText, newView.selection.end))
        val comp = newView.composition?.let { c ->
            val s = toModelOffset(rawText, c.start); val e = toModelOffset(rawText, c.end)
            if (s == e) null else TextRange(s, e)
        }
        return Change.Edit(TextFieldValue(text = stripped, selection = sel, composition = comp))
    }

    /**
     * 决定应显示的视图，返回 (视图, restore)。
     * - 当前视图 [oldView] 已等于 toView([model])、而 [raw] 与之不同时，显示 [raw]，restore=true；
     * - 否则显示 toView([model])，restore=false。
     */
    fun resolveView(oldView: TextFieldValue, raw: TextFieldValue, model: TextFieldValue): Pair<TextFieldValue, Boolean> {
        val target = toView(model)
        // restore is true only when the model maps exactly to the current view but the field
        // reported something else. In that case the raw value is shown instead of snapping back to
        // the unchanged view.
        return if (target == oldView && raw != oldView) raw to true else target to false
    }
}
