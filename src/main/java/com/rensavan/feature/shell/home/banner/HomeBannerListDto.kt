/*
 * Serializable banner list with autoplay interval; missing fields default to empty and 4000.
 */
package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

@Serializable
data class HomeBannerListDto(
    val items: List<HomeBannerDto> = emptyList(),
    val autoplayMs: Long = 4000,
)
