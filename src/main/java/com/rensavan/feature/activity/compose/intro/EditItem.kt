package com.rensavan.feature.activity.compose.intro

import androidx.compose.ui.text.input.TextFieldValue

/** 列表里的一个列表项:文字 + 加粗区间。 */
data class EditItem(val key: Long, val text: TextFieldValue, val bold: List<List<Int>>)
