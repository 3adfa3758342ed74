/*
 * Renders the loading row for signup management: if the UI state reports a failed load, it shows
 * an inline prompt whose action calls the view model's load; otherwise it shows a centred spinner.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.list.RaceInlineState
import com.rensavan.feature.activity.race.RaceColors

@Composable
internal fun LazyItemScope.SignupLoadingItem(
    viewModel: SignupManageViewModel,
    uiState: State<ManageUi>,
) {
    // Reading uiState.value here subscribes the item to state changes, so it switches as
    // loadFailed flips.
    if (uiState.value.loadFailed) {
        RaceInlineState(
            "加载失败，请重试",
            "重试",
            viewModel::load,
        )
        // The early return keeps the spinner from drawing below the failure prompt.
        return
    }

    val modifier = Modifier
        .fillMaxWidth()
        .padding(40.dp)

    Box(modifier = modifier, contentAlignment = Alignment.Center) { CircularProgressIndicator(color = RaceColors.ink) }
}
