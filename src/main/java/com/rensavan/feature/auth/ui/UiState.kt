/*
 * Success is the only case that holds data. Error holds only message text.
 */
package com.rensavan.feature.auth.ui

/** 登录与账号屏的异步状态。Idle、Loading、Error 不带数据，可用于任意 UiState<T>。 */
sealed interface UiState<out T> {
    data object Idle : UiState<Nothing>
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String) : UiState<Nothing>
}
