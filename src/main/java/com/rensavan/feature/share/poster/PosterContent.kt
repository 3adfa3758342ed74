package com.rensavan.feature.share.poster

/** 海报输入：封面主图 + 文案 + URL。 */
data class PosterContent(
    val typeLabel: String,           // 类型标签
    val title: String,               // 主标题
    val summary: String,             // 副文案
    val url: String,                 // 扫码 URL
    val hero: PosterHero,
)
