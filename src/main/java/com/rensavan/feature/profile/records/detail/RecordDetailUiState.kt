/*
 * Holds immutable state for one sport record's detail screen; a default instance means it is still
 * loading, with no record, author or error yet.
 */
package com.rensavan.feature.profile.records.detail

import com.rensavan.feature.profile.records.api.dto.RecordAuthorDto
import com.rensavan.feature.profile.records.data.model.SportRecord

/**
 * As a data class, each change is a copy that replaces only the fields that differ.
 */
data class RecordDetailUiState(
    val loading: Boolean = true,
    val record: SportRecord? = null,
    val author: RecordAuthorDto? = null,
    /** true jeśli rekord nie został znaleziony. */
    val notFound: Boolean = false,
    val error: String? = null,
    /** Mój uid. */
    val myUid: String? = null,
)
