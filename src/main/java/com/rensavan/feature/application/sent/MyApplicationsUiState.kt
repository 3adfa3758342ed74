/*
 * Snapshot of the list screen: starts loading, with no items and no error.
 */
package com.rensavan.feature.application.sent

import com.rensavan.feature.application.api.dto.ApplicationDto

data class MyApplicationsUiState(
    val loading: Boolean = true,
    val items: List<ApplicationDto> = emptyList(),
    val error: String? = null
)
