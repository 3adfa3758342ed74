/*
 * Fetches one page of square users from the remote, turns each DTO item and the optional self
 * entry into SquareUser models, and returns them in a Result whose failures are translated and
 * then logged.
 */
package com.rensavan.feature.square.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.square.api.SquareRemote
import com.rensavan.feature.square.data.model.SquareFilters
import com.rensavan.feature.square.data.model.SquareUser
import com.rensavan.feature.square.data.model.SquareUserPage

open class SquareRepository(private val remote: SquareRemote) {

    open suspend fun listUsers(
        lat: Double?,
        lng: Double?,
        filters: SquareFilters,
        page: Int,
        pageSize: Int = 20,
    ): Result<SquareUserPage> = runCatching {
        // Filter fields pass through unchanged, and lat and lng may be null.
        val dto = remote.listUsers(
            lat = lat, lng = lng,
            gender = filters.gender, sport = filters.sport, level = filters.level,
            radiusKm = filters.radiusKm, page = page, pageSize = pageSize,
        )
        // distanceBucket is not mapped here, so it stays null for every user.
        val items = dto.items.map { item ->
            SquareUser(item.userId, item.nickname, item.avatarUrl, item.gender, item.distanceM)
        }
        // me stays null when the response carries no self entry.
        val me = dto.me?.let { self ->
            SquareUser(self.userId, self.nickname, self.avatarUrl, self.gender, self.distanceM)
        }
        SquareUserPage(items, dto.hasMore, me)
    }.recoverCatching { throwable ->
        // Converts low-level failures into the app's error types; always throws.
        mapThrowable(throwable)
    }.onFailure { e ->
        if (e is SbErrorException) {
            // Only SbErrorException failures are recorded; other failures still come back in the
            // Result, unlogged.
            DiagRecorder.err(e.error.code, e.error.message)
        }
    }
}
