package com.rensavan.feature.activity.compose.intro

import androidx.compose.ui.text.input.TextFieldValue

/** 一个内容区块。 */
data class EditBlock(
    val key: Long,
    val type: String, // h / q / img
    val text: TextFieldValue = TextFieldValue(""),
    val bold: List<List<Int>> = emptyList(),
    val items: List<EditItem> = emptyList(),
    val url: String? = null,                 // 图片地址
    val cap: String = "",                    // 图注描述
)
