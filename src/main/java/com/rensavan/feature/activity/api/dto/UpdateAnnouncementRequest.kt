/*
 * Carries one optional announcement string as a serializable request body.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * The null default lets JSON without an announcement key still decode.
 */
@Serializable
data class UpdateAnnouncementRequest(
    val announcement: String? = null,
)
