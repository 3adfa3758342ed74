package com.rensavan.feature.share.ui

/**
 * 多选结果：当前已选项，以及是否超出了可选上限。
 */
data class SelectionResult(val selected: List<String>, val overLimit: Boolean)
