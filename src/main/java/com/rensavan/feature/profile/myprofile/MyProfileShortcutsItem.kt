/*
 * Builds the shortcuts section of a lazy list: a fixed section header followed by the quick
 * entries. The entries are rebuilt by mineEntries on each composition. That call combines the
 * pending received-invite count, whether the route tracker is supported, and the navigation
 * callbacks, which pass through unchanged.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import com.rensavan.feature.common.warm.WarmSectionHeader
import com.rensavan.feature.route.track.RouteTracker

@Composable
private fun LazyItemScope.MyProfileShortcutsItem(
    tracker: RouteTracker,
    onSentInvites: () -> Unit,
    onReceivedInvites: () -> Unit,
    onMyActivities: () -> Unit,
    onMyRoutes: () -> Unit,
    onStartSport: () -> Unit,
    onMyOrders: () -> Unit,
    onWorkbench: () -> Unit,
    onInvite: () -> Unit,
    pendingReceived: State<Int>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        WarmSectionHeader(
            title = "快捷入口",
            subtitle = "SHORTCUTS",
        )
        // The entry list is rebuilt on every recomposition of this item, so it always matches the
        // current count and tracker support.
        MineQuickEntries(
            entries = mineEntries(
                pendingReceived = pendingReceived.value,
                trackerSupported = tracker.supported,
                onSentInvites = onSentInvites,
                onReceivedInvites = onReceivedInvites,
                onMyActivities = onMyActivities,
                onMyRoutes = onMyRoutes,
                onStartSport = onStartSport,
                onMyOrders = onMyOrders,
                onWorkbench = onWorkbench,
                onInvite = onInvite,
            ),
        )
    }
}
