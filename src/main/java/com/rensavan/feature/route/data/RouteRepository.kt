/*
 * Turns route calls on RouteRemote into Result values, so a failing remote call comes back as a
 * failed Result instead of propagating. Every method runs the same chain: the remote call, then
 * recoverCatching with mapThrowable, then onFailure hooks that act only when the final failure is
 * an SbErrorException. recoverCatching catches whatever its lambda throws, so the hooks inspect
 * the exception mapThrowable produces, not the raw one from the remote. Failures of any other type
 * stay in the Result untouched and reach neither the recorder nor the bus.
 */
package com.rensavan.feature.route.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.route.api.RouteRemote
import com.rensavan.feature.route.api.dto.CreateRouteRequest
import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.api.dto.RouteSummaryDto

/**
 * Repository cho route: mỗi suspend fun wrap remote call bằng [runCatching]
 * và trả về [Result]. Lỗi [SbErrorException] được ghi vào [DiagRecorder];
 * các thao tác ghi còn emit lỗi vào [ErrorEventBus].
 */
class RouteRepository(
    private val remote: RouteRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * Recording comes first, then the same error object is emitted on the bus; a successful Result
     * skips both hooks and returns the DTO unchanged.
     */
    suspend fun create(req: CreateRouteRequest): Result<RouteDetailDto> =
        runCatching { remote.create(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * Null filters go to remote.list as null. For example, list(10.7, 106.6) sends radius, sport,
     * distMin and distMax all as null.
     */
    suspend fun list(
        lat: Double,
        lng: Double,
        radius: Int? = null,
        sport: String? = null,
        distMin: Int? = null,
        distMax: Int? = null,
    ): Result<List<RouteSummaryDto>> =
        runCatching { remote.list(lat, lng, radius, sport, distMin, distMax) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Takes no input; a mapped SbErrorException is recorded with its code and message and then
     * returned to the caller as the Result's exception.
     */
    suspend fun featured(): Result<List<RouteSummaryDto>> =
        runCatching { remote.featured() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * The id is passed to the remote as given, with no check here for an empty value.
     */
    suspend fun detail(id: String): Result<RouteDetailDto> =
        runCatching { remote.detail(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Reuses the create request type for the body, and its failures go through both hooks, as in
     * create.
     */
    suspend fun update(id: String, req: CreateRouteRequest): Result<RouteDetailDto> =
        runCatching { remote.update(id, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * Result<Unit> only signals success or failure; a mapped SbErrorException is recorded and
     * emitted before the caller sees the failed Result.
     */
    suspend fun delete(id: String): Result<Unit> =
        runCatching { remote.delete(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * Holds no local favorite state, so calling this twice for one id sends two requests, and what
     * the duplicate does is decided by the remote.
     */
    suspend fun favorite(id: String): Result<Unit> =
        runCatching { remote.favorite(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    suspend fun unfavorite(id: String): Result<Unit> =
        runCatching { remote.unfavorite(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * Unlike list, this takes no location or filters.
     */
    suspend fun listMine(): Result<List<RouteSummaryDto>> =
        runCatching { remote.listMine() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Mapped errors from this read are recorded but not sent to the bus.
     */
    suspend fun listFavorites(): Result<List<RouteSummaryDto>> =
        runCatching { remote.listFavorites() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
}
