/*
 * Each method turns a VenueRemote call into a Result instead of a thrown exception. The call runs
 * inside runCatching and any failure goes through mapThrowable. If the final failure is an
 * SbErrorException, it is recorded, and for some methods it is also emitted. The bus defaults to a
 * new ErrorEventBus built from an ErrorMapper, so callers wanting a shared bus must pass one in.
 */
package com.rensavan.feature.venue.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.venue.api.VenueRemote
import com.rensavan.feature.venue.api.dto.CreateVenueRequest
import com.rensavan.feature.venue.api.dto.VenueDto

/**
 * Wraps [VenueRemote] calls in [Result], mapping failures and recording [SbErrorException]s;
 * create, update and detail also publish them on the [ErrorEventBus].
 */
class VenueRepository(
    private val remote: VenueRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {

    /**
     * runCatching also catches coroutine cancellation, turning it into a failed Result. Anything
     * mapThrowable throws replaces the original failure. Failures that are not SbErrorException
     * are neither recorded nor emitted.
     */
    suspend fun create(req: CreateVenueRequest): Result<VenueDto> = runCatching {
        remote.create(req)
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
        .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * This uses the same chain as create, and the id is forwarded unchanged. Recording happens
     * before the bus emit because the onFailure calls run in order.
     */
    suspend fun update(id: String, req: CreateVenueRequest): Result<VenueDto> = runCatching {
        remote.update(id, req)
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
        .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    suspend fun detail(id: String): Result<VenueDto> = runCatching {
        remote.detail(id)
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
        .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Unlike create, update and detail, failures here are recorded but never emitted on the bus.
     */
    suspend fun myVenues(): Result<List<VenueDto>> = runCatching {
        remote.myVenues()
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun listNearby(
        lat: Double,
        lng: Double,
        radius: Int? = null,
        sport: String? = null,
        priceMin: Int? = null,
        priceMax: Int? = null,
        kind: String? = null,
    ): Result<List<VenueDto>> = runCatching {
        // Every optional filter is forwarded as given, nulls included, and nothing here checks
        // that priceMin is at most priceMax.
        remote.listNearby(
            lat = lat, lng = lng,
            radius = radius, sport = sport, priceMin = priceMin, priceMax = priceMax, kind = kind,
        )
    }.recoverCatching { mapThrowable(it) }
        .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
}
