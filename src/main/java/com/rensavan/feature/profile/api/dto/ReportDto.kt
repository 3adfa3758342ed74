package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

/** Meldung mit Kategorie, Status und Erstellungszeitpunkt. */
@Serializable
data class ReportDto(
    val id: String,
    val reportedUserId: String,
    val category: String,
    val status: String,
    val createdAt: Long
)
