/*
 * Serializable payload pairing a list of sport records with a hasMore flag.
 */
package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecordListResponse(
    val records: List<SportRecordDto>,
    val hasMore: Boolean,
)
