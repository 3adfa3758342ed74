/*
 * Fetches a page of activities with a bearer token through guestGetDoRequest, sending the filters
 * fixed at construction as query parameters.
 */
package com.rensavan.feature.guest.api

import com.rensavan.feature.activity.api.dto.ActivityListResponse
import io.ktor.client.request.parameter

internal class ActivitiesGuestGet(
    private val remote: GuestRemote,
    private val path: String,
    private val sportCategory: String?,
    private val beforeStartAt: Long?,
    private val pageSize: Int,
) : suspend (String) -> ActivityListResponse {
    override suspend fun invoke(token: String): ActivityListResponse =
        remote.guestGetDoRequest(
            path = path,
            query = { b ->
                sportCategory?.let { b.parameter("sportCategory", it) }
                beforeStartAt?.let { b.parameter("beforeStartAt", it) }
                b.parameter("pageSize", pageSize)
            },
            token = token,
        )
}
