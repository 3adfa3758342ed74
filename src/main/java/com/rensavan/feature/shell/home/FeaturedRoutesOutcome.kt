/*
 * Fetches featured route summaries by calling the guest remote directly, with no mapping or error
 * handling.
 */
package com.rensavan.feature.shell.home

import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.route.api.dto.RouteSummaryDto

internal suspend fun featuredRoutesOutcome(remote: GuestRemote): List<RouteSummaryDto> =
    remote.featuredRoutes()
