/*
 * Models the replay screen as loading, loaded with data, or failed.
 */
package com.rensavan.feature.route.replay

sealed interface ReplayUiState {
    data object Loading : ReplayUiState
    data class Loaded(val data: ReplayData) : ReplayUiState
    data object Failed : ReplayUiState
}
