/*
 * Serializable button payload: label text plus banner target, both defaulting when absent from
 * input.
 */
package com.rensavan.feature.promo.api

import com.rensavan.feature.shell.home.banner.BannerTargetDto
import kotlinx.serialization.Serializable

@Serializable
data class PromoButtonDto(
    val text: String = "",
    val target: BannerTargetDto = BannerTargetDto(),
)
