/*
 * Hands the view model's poster result to setPoster, skipping null results.
 */
package com.rensavan.feature.share.ui

import com.rensavan.feature.share.data.CreateShareResult

internal suspend fun generatePoster(vm: InviteViewModel, setPoster: (CreateShareResult) -> Unit) {
    vm.poster()?.let { setPoster(it) }
}
