/*
 * Only Success carries data; the out variance on T is what lets the Nothing-typed states stand in
 * for any UiState<T>.
 */
package com.rensavan.feature.profile.ui

/**
 * 个人主页各屏的异步状态。Idle、Loading、Error 不带数据，可用于任意 UiState<T>；
 * Error 可带服务端错误码（如 NOT_FOUND），供页面区分文案。
 */
sealed interface UiState<out T> {
    data object Idle : UiState<Nothing>
    data object Loading : UiState<Nothing>
    data class Success<T>(val data: T) : UiState<T>
    data class Error(val message: String, val code: String? = null) : UiState<Nothing>
}
