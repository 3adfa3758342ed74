package com.rensavan.feature.promo.api

import kotlinx.serialization.Serializable

/**
 * AD 模板的 content：主图、广告主、正文段落、可点开的图片与底部按钮。
 * Every field has a default, so JSON missing any of these keys still decodes.
 */
@Serializable
data class AdContentDto(
    val imageUrl: String = "",
    val advertiser: String = "",
    val paragraphs: List<String> = emptyList(),
    val images: List<String> = emptyList(),
    val buttons: List<PromoButtonDto> = emptyList(),
)
