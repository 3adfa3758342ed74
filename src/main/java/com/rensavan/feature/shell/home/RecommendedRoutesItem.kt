/*
 * Lazy-list item for recommended routes. It reads the featured routes State, passes the list on
 * unchanged, and forwards the route-click callback, which takes a String, along with the see-more
 * callback.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.route.api.dto.RouteSummaryDto

@Composable
internal fun LazyItemScope.RecommendedRoutesItem(
    onRouteClick: (String) -> Unit,
    onMoreRoutes: () -> Unit,
    featuredRoutes: State<List<RouteSummaryDto>>,
) {
    RecommendedRoutesSection(
        routes = featuredRoutes.value,
        onRouteClick = onRouteClick,
        onSeeMore = onMoreRoutes,
    )
}
