/*
 * Serializable profile edit payload; when coverUrl is absent from input, it decodes as null.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileEditRequest(
    val nickname: String,
    val city: String,
    val coverUrl: String? = null,
)
