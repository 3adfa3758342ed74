/*
 * Wraps each CoachBookingRemote call for slots, coach requests, orders, earnings and payment
 * transactions in a Kotlin Result, so callers get a failure value instead of a thrown exception.
 * Each method runs the same chain: it calls the remote, passes any throwable through mapThrowable,
 * and then reports the failure only when it is an SbErrorException. Unless the caller supplies
 * one, a repository builds its own ErrorEventBus with a new ErrorMapper, which every mutating
 * method emits to. The class keeps no state besides these two collaborators, so calls need no set
 * order.
 */
package com.rensavan.feature.coach.booking.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorMapper
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.coach.booking.api.CoachBookingRemote
import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto
import com.rensavan.feature.coach.booking.api.dto.CreateRequestRequest
import com.rensavan.feature.coach.booking.api.dto.OrderDto
import com.rensavan.feature.coach.booking.api.dto.PlaceCoachOrderResponse
import com.rensavan.feature.coach.booking.api.dto.PlaceOrderRequest
import com.rensavan.feature.coach.booking.api.dto.PublishSlotRequest
import com.rensavan.feature.coach.booking.api.dto.SlotDto
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsResponseDto

// Every call maps its failure via mapThrowable and records SbErrorException failures;
// mutating calls additionally emit the error on the bus.
class CoachBookingRepository(
    private val remote: CoachBookingRemote,
    private val bus: ErrorEventBus = ErrorEventBus(ErrorMapper()),
) {
    /**
     * Any throwable from the remote goes through recoverCatching, so whatever mapThrowable throws
     * becomes the failure. If mapThrowable returns normally, the Result turns into a success
     * carrying its value. A failure that is not an SbErrorException reaches the caller without
     * being recorded.
     */
    suspend fun mySlots(): Result<List<SlotDto>> =
        runCatching { remote.mySlots() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * The coachId is passed to the remote as given, with no check here. An empty list comes back
     * as an ordinary success, not a failure.
     */
    suspend fun coachSlots(coachId: String): Result<List<SlotDto>> =
        runCatching { remote.coachSlots(coachId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * The two onFailure steps run in order, first recording to DiagRecorder and then emitting on
     * the bus. Neither step changes the Result, so the caller still gets the same failure after
     * both have run.
     */
    suspend fun publishSlot(req: PublishSlotRequest): Result<SlotDto> =
        runCatching { remote.publishSlot(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * The success value is Unit, so callers can tell only success from failure.
     */
    suspend fun deleteSlot(id: String): Result<Unit> =
        runCatching { remote.deleteSlot(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * The failure goes to DiagRecorder and then to the bus, as in publishSlot.
     */
    suspend fun createRequest(req: CreateRequestRequest): Result<CoachRequestDto> =
        runCatching { remote.createRequest(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * This read does not emit on the bus. Its failures are recorded in diagnostics only.
     */
    suspend fun myRequests(): Result<List<CoachRequestDto>> =
        runCatching { remote.myRequests() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * This is the coach-side listing, built on the same read-only chain as myRequests.
     */
    suspend fun coachRequests(): Result<List<CoachRequestDto>> =
        runCatching { remote.coachRequests() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * accept, reject and cancel each take a request id and return the updated CoachRequestDto.
     * They all emit failures on the bus.
     */
    suspend fun acceptRequest(id: String): Result<CoachRequestDto> =
        runCatching { remote.acceptRequest(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * This uses the same id-based mutating chain as acceptRequest.
     */
    suspend fun rejectRequest(id: String): Result<CoachRequestDto> =
        runCatching { remote.rejectRequest(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * This uses the same id-based mutating chain as acceptRequest.
     */
    suspend fun cancelRequest(id: String): Result<CoachRequestDto> =
        runCatching { remote.cancelRequest(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * Both order-placing methods return a PlaceCoachOrderResponse. This one builds the order from
     * a full PlaceOrderRequest.
     */
    suspend fun placeOrder(req: PlaceOrderRequest): Result<PlaceCoachOrderResponse> =
        runCatching { remote.placeOrder(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * This places an order from an existing request id instead of a PlaceOrderRequest body.
     */
    suspend fun placeOrderByRequest(requestId: String): Result<PlaceCoachOrderResponse> =
        runCatching { remote.placeOrderByRequest(requestId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * This read does not emit on the bus.
     */
    suspend fun myOrders(): Result<List<OrderDto>> =
        runCatching { remote.myOrders() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * This read does not emit on the bus.
     */
    suspend fun coachOrders(): Result<List<OrderDto>> =
        runCatching { remote.coachOrders() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Looking up a single order is treated as a read, so its failures are not emitted on the bus.
     */
    suspend fun order(id: String): Result<OrderDto> =
        runCatching { remote.order(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * Unlike order, cancelling is a mutating call, so its failures also go to the bus.
     */
    suspend fun cancel(orderId: String): Result<OrderDto> =
        runCatching { remote.cancel(orderId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * The page number is passed through unchecked, so zero or negative values reach the remote
     * unchanged.
     */
    suspend fun earnings(page: Int): Result<SellerEarningsResponseDto> =
        runCatching { remote.earnings(page) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }

    /**
     * This call emits on the bus, while syncQuery for the same paymentTxnId only records its
     * failures.
     */
    suspend fun simulateSuccess(paymentTxnId: String): Result<Unit> =
        runCatching { remote.simulateSuccess(paymentTxnId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
            .onFailure { e -> (e as? SbErrorException)?.let { bus.emit(it.error) } }

    /**
     * A false value is still a success. Only a thrown error gives a failure, and that failure is
     * recorded but not emitted.
     */
    suspend fun syncQuery(paymentTxnId: String): Result<Boolean> =
        runCatching { remote.syncQuery(paymentTxnId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
}
