package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

/** Автор записи — возвращается в [RecordDetailDto]. */
@Serializable
data class RecordAuthorDto(
    val userId:    String,
    val nickname:  String? = null,
    val avatarUrl: String? = null,
)
