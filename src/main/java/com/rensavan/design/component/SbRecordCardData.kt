/*
 * Carries the display data for one record card.
 */
package com.rensavan.design.component

/**
 * Nullable fields may be absent, imageUrls may be empty, and trackStats defaults to null.
 */
data class SbRecordCardData(
    val id: String,
    val cardType: SbRecordCardType,            // SESSION | POST
    val dateLabel: String,
    val partner: SbRecordPartnerDisplay?,
    val sportLabel: String?,
    val text: String?,
    val imageUrls: List<String>,               // 0~n
    val locationText: String?,
    val durationMinutes: Int?,
    val trackStats: SbTrackStats? = null,
)
