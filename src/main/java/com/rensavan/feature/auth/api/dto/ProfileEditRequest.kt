package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

/**
 * Тело запроса на редактирование профиля.
 */
@Serializable
data class ProfileEditRequest(
    val nickname: String,
    val city: String,
    val coverUrl: String? = null,
    val isStudent: Boolean? = null,
    val universityId: String? = null,
    val universityNameCustom: String? = null
)
