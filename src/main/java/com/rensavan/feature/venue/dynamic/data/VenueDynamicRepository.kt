/*
 * Wraps each remote venue-dynamic call in a kotlin.Result, passes failures through mapThrowable,
 * and records SbErrorException errors with DiagRecorder; publish and delete also emit those errors
 * on the bus.
 */
package com.rensavan.feature.venue.dynamic.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.venue.dynamic.api.VenueDynamicRemote
import com.rensavan.feature.venue.dynamic.api.dto.CreateVenueDynamicRequest
import com.rensavan.feature.venue.dynamic.api.dto.VenueDynamicDto

/**
 * Unless a bus is injected, each repository instance builds its own ErrorEventBus with a new
 * ErrorMapper.
 */
class VenueDynamicRepository(
    private val remote: VenueDynamicRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * A failure is recorded before it is emitted, and only when it is an SbErrorException whose
     * error is non-null.
     */
    suspend fun publish(venueId: String, req: CreateVenueDynamicRequest): kotlin.Result<VenueDynamicDto> = kotlin.runCatching {
        remote.publish(venueId, req)
    }.recoverCatching { e -> mapThrowable(e) }
        .onFailure { (it as? SbErrorException)?.error?.let { ee -> DiagRecorder.err(ee.code, ee.message) } }
        .onFailure { (it as? SbErrorException)?.error?.let { ee -> bus.emit(ee) } }

    /**
     * The defaults request with beforeId null and a page size of 20; failures are recorded but not
     * emitted on the bus.
     */
    suspend fun listByVenue(venueId: String, beforeId: String? = null, pageSize: Int = 20): kotlin.Result<List<VenueDynamicDto>> = kotlin.runCatching {
        remote.listByVenue(venueId, beforeId, pageSize)
    }.recoverCatching { e -> mapThrowable(e) }
        .onFailure { (it as? SbErrorException)?.error?.let { ee -> DiagRecorder.err(ee.code, ee.message) } }

    /**
     * The explicit Unit type argument keeps the result Unit whatever remote.delete returns.
     */
    suspend fun delete(venueId: String, id: String): kotlin.Result<Unit> = kotlin.runCatching<Unit> {
        remote.delete(venueId, id)
    }.recoverCatching { e -> mapThrowable(e) }
        .onFailure { (it as? SbErrorException)?.error?.let { ee -> DiagRecorder.err(ee.code, ee.message) } }
        .onFailure { (it as? SbErrorException)?.error?.let { ee -> bus.emit(ee) } }
}
