package com.rensavan.feature.share.ui

import androidx.compose.runtime.MutableState

import com.rensavan.feature.share.data.CreateShareResult

/**
 * A null result from a busy or failed request keeps the previous poster.
 */
internal suspend fun loadPoster(vm: InviteViewModel, posterState: MutableState<CreateShareResult?>) {
    vm.poster()?.let { posterState.value = it }
}
