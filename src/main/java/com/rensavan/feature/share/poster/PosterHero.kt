package com.rensavan.feature.share.poster

/** 封面主图区的文案语义：[kicker] / [badge] / [headline] / [subline]。 */
data class PosterHero(
    val kicker: String,
    val badge: String?,
    val headline: List<String>,
    val subline: String?,
)
