/*
 * Serializable request body holding one avatar URL string, with no default value.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUpdateRequest(val avatarUrl: String)
