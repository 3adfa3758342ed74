/*
 * Fetches one activity's detail from a fixed path with the caller's bearer token through
 * guestGetDoRequest, sending no query parameters.
 */
package com.rensavan.feature.guest.api

import com.rensavan.feature.activity.api.dto.ActivityDetailResponse

internal class ActivityDetailGuestGet(
    private val remote: GuestRemote,
    private val path: String,
) : suspend (String) -> ActivityDetailResponse {
    override suspend fun invoke(token: String): ActivityDetailResponse =
        remote.guestGetDoRequest(
            path = path,
            query = {},
            token = token,
        )
}
