/*
 * Wraps each remote venue-booking call in a Result so that callers never see a thrown exception
 * from these methods. Every method follows the same chain: run the remote call, pass any failure
 * through mapThrowable, then record a diagnostic when the final failure is an SbErrorException.
 * Methods that change state (rules, slots, courts, orders, check-in and payment simulation) also
 * publish that error on the bus after recording it. Read-only lookups only record it. Failures of
 * any other type reach the caller unrecorded and unpublished.
 */
package com.rensavan.feature.venue.booking.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.venue.booking.api.VenueBookingRemote
import com.rensavan.feature.venue.booking.api.dto.AddCourtRequest
import com.rensavan.feature.venue.booking.api.dto.GridDaysResponseDto
import com.rensavan.feature.venue.booking.api.dto.GridDto
import com.rensavan.feature.venue.booking.api.dto.MutateSlotsResponse
import com.rensavan.feature.venue.booking.api.dto.PlaceVenueOrderResponse
import com.rensavan.feature.venue.booking.api.dto.PriceRuleDto
import com.rensavan.feature.venue.booking.api.dto.ReplaceRulesRequest
import com.rensavan.feature.venue.booking.api.dto.ReplaceRulesResponse
import com.rensavan.feature.venue.booking.api.dto.SlotIdsRequest
import com.rensavan.feature.venue.booking.api.dto.UpdateCourtRequest
import com.rensavan.feature.venue.booking.api.dto.VenueCourtDto
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto

/**
 * The default bus is a new instance built for each repository. A component that listens for
 * emitted errors must share the same bus instance, passed in here, to receive them.
 */
class VenueBookingRepository(
    private val remote: VenueBookingRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * recoverCatching turns any exception thrown by mapThrowable into the new failure. The
     * onFailure step only observes and returns the Result unchanged. The ownerScope flag is passed
     * straight to the remote; it defaults to false for callers that omit it.
     */
    suspend fun grid(venueId: String, date: String, ownerScope: Boolean = false): Result<GridDto> =
        runCatching { remote.grid(venueId, date, ownerScope) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * This is a read-only lookup, so a failure is recorded for diagnostics but not published on
     * the bus.
     */
    suspend fun gridDays(venueId: String): Result<GridDaysResponseDto> =
        runCatching { remote.gridDays(venueId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * This is a read-only fetch of the venue's price rules. A failure is only recorded, not
     * published.
     */
    suspend fun getRules(venueId: String): Result<List<PriceRuleDto>> =
        runCatching { remote.getRules(venueId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * This write records the error first and then emits it on the bus. Both onFailure steps see
     * the same failure, so reordering them changes only which side effect happens first.
     */
    suspend fun replaceRules(venueId: String, req: ReplaceRulesRequest): Result<ReplaceRulesResponse> =
        runCatching { remote.replaceRules(venueId, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * The slot ids are wrapped in a SlotIdsRequest before sending. An empty list is forwarded
     * as-is, with no local check.
     */
    suspend fun openSlots(venueId: String, slotIds: List<String>): Result<MutateSlotsResponse> =
        runCatching { remote.openSlots(venueId, SlotIdsRequest(slotIds)) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * This mirrors openSlots with the same SlotIdsRequest wrapping, and errors are both recorded
     * and published.
     */
    suspend fun closeSlots(venueId: String, slotIds: List<String>): Result<MutateSlotsResponse> =
        runCatching { remote.closeSlots(venueId, SlotIdsRequest(slotIds)) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * This is a state-changing call, so an SbErrorException failure is recorded and then emitted
     * on the bus.
     */
    suspend fun addCourt(venueId: String, req: AddCourtRequest): Result<VenueCourtDto> =
        runCatching { remote.addCourt(venueId, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * This read-only court listing records failures without publishing them.
     */
    suspend fun listCourts(venueId: String): Result<List<VenueCourtDto>> =
        runCatching { remote.listCourts(venueId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Both venueId and courtId are forwarded unchanged. The error handling is the write pattern:
     * record, then emit.
     */
    suspend fun updateCourt(venueId: String, courtId: String, req: UpdateCourtRequest): Result<VenueCourtDto> =
        runCatching { remote.updateCourt(venueId, courtId, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Both filters default to null and are passed through as null. No local filtering or
     * validation happens here.
     */
    suspend fun listOwnerOrders(status: String? = null, venueId: String? = null): Result<List<VenueOrderDto>> =
        runCatching { remote.listOwnerOrders(status, venueId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * This is a single-order lookup; failures are recorded only.
     */
    suspend fun getOwnerOrder(id: String): Result<VenueOrderDto> =
        runCatching { remote.getOwnerOrder(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Unlike openSlots, the raw slot id list is handed to the remote without a request wrapper.
     * The error handling is the write pattern.
     */
    suspend fun placeOrder(venueId: String, slotIds: List<String>): Result<PlaceVenueOrderResponse> =
        runCatching { remote.placeOrder(venueId, slotIds) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * This is a read-only order fetch; failures are recorded, not published.
     */
    suspend fun order(id: String): Result<VenueOrderDto> =
        runCatching { remote.order(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * This takes no parameters; failures are recorded only.
     */
    suspend fun myOrders(): Result<List<VenueOrderDto>> =
        runCatching { remote.myOrders() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Cancelling returns the updated order on success. A failure is both recorded and emitted.
     */
    suspend fun cancel(orderId: String): Result<VenueOrderDto> =
        runCatching { remote.cancel(orderId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * The method string is forwarded untouched to remote.checkin. Its allowed values are not
     * checked here.
     */
    suspend fun checkinOrder(id: String, method: String): Result<VenueOrderDto> =
        runCatching { remote.checkin(id, method) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * Success carries Unit, so callers learn only whether the call succeeded. Failures are
     * recorded and emitted.
     */
    suspend fun simulateSuccess(paymentTxnId: String): Result<Unit> =
        runCatching { remote.simulateSuccess(paymentTxnId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            .onFailure { (it as? SbErrorException)?.let { e -> bus.emit(e.error) } }

    /**
     * The Boolean result comes straight from the remote. This call is treated as a read, so
     * failures are recorded but never put on the bus.
     */
    suspend fun syncQuery(paymentTxnId: String): Result<Boolean> =
        runCatching { remote.syncQuery(paymentTxnId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
}
