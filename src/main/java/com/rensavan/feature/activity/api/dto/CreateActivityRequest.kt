/*
 * Holds the input for creating an activity as a kotlinx.serialization data class, with route, fee,
 * refund policy, extra cover URLs and intro blocks as optional extras.
 */
package com.rensavan.feature.activity.api.dto

import com.rensavan.feature.activity.paid.IntroBlock
import com.rensavan.feature.activity.paid.RefundPolicy
import kotlinx.serialization.Serializable

/**
 * When decoding, only sportCategory, title and startAt must be present. Any optional field that is
 * left out takes its default, which is null for most fields and true for autoConfirm.
 */
@Serializable
data class CreateActivityRequest(
    val sportCategory: String,
    val title: String,
    val intro: String? = null,
    val coverUrl: String? = null,
    val meetLocation: String? = null,
    val meetLat: Double? = null,
    val meetLng: Double? = null,
    val startAt: Long,
    val capacity: Int? = null,
    val autoConfirm: Boolean = true,
    /** 可选：绑定一条路线 id。 */
    val routeId: String? = null,
    /** 活动收费（分）。 */
    val feeFen: Int? = null,
    val refundPolicy: RefundPolicy? = null,
    /** 多封面 URL。 */
    val coverUrls: List<String>? = null,
    /** 介绍内容块。 */
    val introBlocks: List<IntroBlock>? = null
)
