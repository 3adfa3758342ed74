package com.rensavan.feature.im.ui

/**
 * Idle, Loading and Error carry no data, so they fit any UiState<T>.
 */
sealed interface UiState<out T> {
    data object Idle : UiState<Nothing>
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
