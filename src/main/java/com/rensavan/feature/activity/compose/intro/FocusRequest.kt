package com.rensavan.feature.activity.compose.intro

/** 焦点请求:目标块下标 block,可选的项下标 item。 */
data class FocusRequest(val block: Int, val item: Int?, val tick: Int)
