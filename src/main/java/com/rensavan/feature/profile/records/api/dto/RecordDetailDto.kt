package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

/** Запись + сведения об авторе. */
@Serializable
data class RecordDetailDto(
    val record: SportRecordDto,
    val author: RecordAuthorDto,
)
