package com.rensavan.feature.safety.ui

/** Standard async-screen state. */
sealed interface UiState<out T> {
    /**
     * Typed as Nothing so the single Loading object fits any UiState<T>.
     */
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val code: String, val message: String) : UiState<Nothing>
}
