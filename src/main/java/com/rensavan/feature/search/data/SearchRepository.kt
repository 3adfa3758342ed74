/*
 * Wraps the two search calls on SearchRemote in a Result and gives their failures one shared
 * handling pipeline. On failure, the throwable passes through mapThrowable. If the result is an
 * SbErrorException, its code and message go to DiagRecorder first and its error is then emitted on
 * the bus.
 */
package com.rensavan.feature.search.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.search.api.SearchRemote

open class SearchRepository(
    private val remote: SearchRemote,
    private val bus: ErrorEventBus,
) {
    /**
     * A failure that is not an SbErrorException after mapping is still returned, but it is neither
     * recorded nor emitted.
     */
    suspend fun searchAll(
        q: String,
        sport: String?,
        lat: Double?,
        lng: Double?,
    ): Result<SearchResponseDto> =
        runCatching {
            // Any throwable from the remote call becomes a failed Result here instead of
            // propagating to the caller.
            remote.searchAll(q = q, sport = sport, lat = lat, lng = lng)
        }.recoverCatching {
            // mapThrowable always throws the mapped error
            mapThrowable(it)
        }.onFailure {
            (it as? SbErrorException)?.let { error ->
                DiagRecorder.err(error.error.code, error.error.message)
            }
        }.onFailure {
            (it as? SbErrorException)?.let { error -> bus.emit(error.error) }
        }

    /**
     * pageSize is 20 when the caller omits it.
     */
    suspend fun searchType(
        q: String,
        sport: String?,
        lat: Double?,
        lng: Double?,
        type: String,
        page: Int,
        pageSize: Int = 20,
    ): Result<SearchResponseDto> =
        runCatching {
            remote.searchType(
                q = q,
                sport = sport,
                lat = lat,
                lng = lng,
                type = type,
                page = page,
                pageSize = pageSize,
            )
        }.recoverCatching {
            // mapThrowable always throws the mapped error
            mapThrowable(it)
        }.onFailure {
            (it as? SbErrorException)?.let { error ->
                DiagRecorder.err(error.error.code, error.error.message)
            }
        }.onFailure {
            (it as? SbErrorException)?.let { error -> bus.emit(error.error) }
        }
}
