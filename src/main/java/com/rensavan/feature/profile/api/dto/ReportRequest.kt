package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

/**
 * Anfrage zum Melden von [reportedUserId] unter einer [category]; [detail] ist ein
 * optionaler Freitext.
 */
@Serializable
data class ReportRequest(
    val reportedUserId: String,
    val category: String,
    val detail: String? = null
)
