/*
 * Lists each route from a search response as a square-image row whose subtitle is formatted from
 * the route's distanceM.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rensavan.feature.search.data.SearchResponseDto

@Composable
internal fun SearchRouteRows(
    result: SearchResponseDto,
    onOpenRoute: (routeId: String) -> Unit,
) {
    // Featured routes get a trailing label and others pass null. The click lambda is remembered by
    // callback and route.
    result.routes.forEach { r ->
        SearchResultRow(
            title = r.name,
            subtitle = formatRouteLengthKm(r.distanceM),
            avatarUrl = r.coverUrl,
            circular = false,
            trailingLabel = if (r.featured) "官方" else null,
            onClick =
                remember(onOpenRoute, r) {
                    { onOpenRoute(r.routeId) }
                },
        )
    }
}
