/*
 * Keeps the sentinel view in Compose state and routes each text field callback through
 * SentinelField.interpret, so callers only ever receive clean models. view must be the value
 * handed back to the text field, because interpret compares the next raw value against it.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

/**
 * 首字符哨兵的有状态封装：[view] 为带哨兵的渲染值，[lastModel] 为最近一次的干净模型，
 * [restore] 表示视图当前保留的是文本框回传的原始值。
 */
internal class SentinelHolder(model: TextFieldValue) {
    var view by mutableStateOf(SentinelField.toView(model))

    var lastModel: TextFieldValue = model

    var restore by mutableStateOf(false)

    /**
     * 处理文本框回传值：普通编辑更新视图与模型并回调 [onEdit]；
     * 首字符处的 Backspace 交给 [onBackspaceAtStart]，未被消费时视图保留原始值并置 restore。
     */
    fun onValueChange(
        raw: TextFieldValue,
        onEdit: (TextFieldValue) -> Unit,
        onBackspaceAtStart: () -> Boolean,
    ) {
        when (val change = SentinelField.interpret(view, raw)) {
            is SentinelField.Change.Edit -> {
                val (newView, restoreView) = SentinelField.resolveView(view, raw, change.model)
                lastModel = change.model
                view = newView
                restore = restoreView
                onEdit(change.model)
            }
            SentinelField.Change.BackspaceAtStart -> {
                // When the callback returns false, the raw text without its leading sentinel is
                // shown and restore is set. The next callback then compares against this view,
                // which lacks the sentinel.
                if (!onBackspaceAtStart()) {
                    view = raw
                    restore = true
                }
            }
        }
    }
}
