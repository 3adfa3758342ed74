package com.rensavan.feature.venue.api.dto

import kotlinx.serialization.Serializable

/**
 * 商户场馆/俱乐部传输模型。
 */
@Serializable
data class VenueDto(
    val id: String,
    val ownerUid: String,
    val name: String,
    val sportTypes: List<String>,
    val intro: String? = null,
    val coverUrl: String? = null,
    val imageUrls: List<String>,
    val priceMinFen: Int,
    val priceMaxFen: Int,
    val businessHours: String? = null,
    val facilities: List<String>,
    val lat: Double,
    val lng: Double,
    val address: String,
    val status: String,
    val createdAtMillis: Long,
    /** 场馆类型，默认 `COMMERCIAL` 商业场馆。 */
    val kind: String = "COMMERCIAL",
)
