package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

/**
 * Body for a partial record update. Only the fields the client wants
 * to change should be non-null; null fields keep their default and are
 * left out of the serialized body.
 */
@Serializable
data class PatchRecordRequest(
    val text: String? = null,
    val imageUrls: List<String>? = null,
    val locationText: String? = null,
    val locationLat: Double? = null,
    val locationLng: Double? = null,
    val durationMinutes: Int? = null,
)
