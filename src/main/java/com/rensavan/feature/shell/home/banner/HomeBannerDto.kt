package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

/**
 * Serializable home banner carousel item.
 */
@Serializable
data class HomeBannerDto(
    val id: String,
    val imageUrl: String,
    val overlayTitle: String? = null,
    val overlaySubtitle: String? = null,
    val adLabel: Boolean = false,
    val target: BannerTargetDto = BannerTargetDto(),
)
