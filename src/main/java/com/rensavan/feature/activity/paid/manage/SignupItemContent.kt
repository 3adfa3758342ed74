/*
 * Shows one signup entry from the list as a PendingCard. Accept and reject call the view model's
 * review for that uid, and a tap opens the user's page. Every card is disabled while any review is
 * running, which the shared UI state signals with a non-null busyUid.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.feature.activity.api.dto.SignupItemDto

@Composable
private fun LazyItemScope.SignupItemContent(
    items: List<SignupItemDto>,
    vm: SignupManageViewModel,
    nav: NavController,
    ui: State<ManageUi>,
    index: Int,
) {
    val item = items[index]
    // The first card gets no top gap so the list starts flush, and every later card sits 10.dp
    // below the one before.
    val gap = if (index == 0) 0.dp else 10.dp
    val lockAll = ui.value.busyUid != null
    PendingCard(
        dto = item,
        topPadding = gap,
        disabled = lockAll,
        onAccept = remember(vm, item) { { vm.review(item.uid, true) } },
        onReject = remember(vm, item) { { vm.review(item.uid, false) } },
        onClick = remember(nav, item) { { nav.navigate("user/${item.uid}") } },
    )
}
