/*
 * Fetches featured route summaries as a list from a fixed path, using the caller's bearer token
 * and no query parameters.
 */
package com.rensavan.feature.guest.api

import com.rensavan.feature.route.api.dto.RouteSummaryDto

internal class FeaturedRoutesGuestGet(
    private val remote: GuestRemote,
    private val path: String,
) : suspend (String) -> List<RouteSummaryDto> {
    override suspend fun invoke(token: String): List<RouteSummaryDto> =
        remote.guestGetDoRequest(
            path = path,
            query = {},
            token = token,
        )
}
