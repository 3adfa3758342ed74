/*
 * Wraps each ActivityPaidRemote call in a Kotlin Result, so callers get failures as values instead
 * of exceptions. Each method runs the same chain. runCatching captures anything the remote call
 * throws. recoverCatching hands that throwable to mapThrowable and keeps whatever mapThrowable
 * throws as the new failure. onFailure runs after that mapping, so any recorded code comes from
 * the mapped exception. The repository holds no state beyond the remote and imposes no call order
 * of its own.
 */
package com.rensavan.feature.activity.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.activity.api.ActivityPaidRemote
import com.rensavan.feature.activity.api.dto.ActivityIncomeDto
import com.rensavan.feature.activity.api.dto.ActivityOrderDetailDto
import com.rensavan.feature.activity.api.dto.BindPayoutAccountRequest
import com.rensavan.feature.activity.api.dto.CancelQuoteDto
import com.rensavan.feature.activity.api.dto.CancelResultDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.activity.api.dto.PaidEligibilityDto
import com.rensavan.feature.activity.api.dto.PayoutAccountDto
import com.rensavan.feature.activity.api.dto.PlaceActivityOrderResponse
import com.rensavan.feature.activity.api.dto.RefundQuoteDto
import com.rensavan.feature.activity.api.dto.SignupRequest

// Every call maps failures through mapThrowable and records SbErrorException codes in DiagRecorder.
class ActivityPaidRepository(
    private val remote: ActivityPaidRemote,
) {
    /**
     * This is the template every method repeats. An exception from remote.eligibility() becomes a
     * failure. A failure that is not an SbErrorException after mapping reaches the caller without
     * being recorded, and the Result is returned unchanged either way.
     */
    suspend fun eligibility(): Result<PaidEligibilityDto> =
        runCatching { remote.eligibility() }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * id and req are passed straight to the remote; no validation happens in this layer.
     */
    suspend fun placeOrder(id: String, req: SignupRequest): Result<PlaceActivityOrderResponse> =
        runCatching { remote.placeOrder(id, req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun syncQuery(orderId: String): Result<MyActivityOrderDto> =
        runCatching { remote.syncQuery(orderId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun order(orderId: String): Result<ActivityOrderDetailDto> =
        runCatching { remote.order(orderId) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun refundQuote(id: String): Result<RefundQuoteDto> =
        runCatching { remote.refundQuote(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun cancelQuote(id: String): Result<CancelQuoteDto> =
        runCatching { remote.cancelQuote(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    suspend fun income(id: String): Result<ActivityIncomeDto> =
        runCatching { remote.income(id) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * Only the response's account field is returned, so a success may hold null when that field is
     * null. Callers must tell that case apart from a failure.
     */
    suspend fun payoutAccount(): Result<PayoutAccountDto?> =
        runCatching { remote.payoutAccount().account }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * On success the remote's result is returned as is; onFailure only observes and does not alter
     * the outcome.
     */
    suspend fun bindPayout(request: BindPayoutAccountRequest): Result<PayoutAccountDto> =
        runCatching { remote.bindPayout(request) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * The trailing Unit discards whatever remote.unbindPayout() returns, so the lambda yields Unit
     * and matches Result<Unit>.
     */
    suspend fun unbindPayout(): Result<Unit> =
        runCatching { remote.unbindPayout(); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * paymentTxnId is forwarded unchanged, and the remote's return value is dropped the same way
     * as in unbindPayout.
     */
    suspend fun simulatePaid(paymentTxnId: String): Result<Unit> =
        runCatching { remote.simulatePaid(paymentTxnId); Unit }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * expectedRefundFen defaults to null and is forwarded unchanged to remote.cancelSignup, null
     * included, so omitting it sends null.
     */
    suspend fun cancelSignup(id: String, expectedRefundFen: Int? = null): Result<CancelResultDto> =
        runCatching { remote.cancelSignup(id, expectedRefundFen) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }

    /**
     * reason is forwarded as given, with no blank or length check here. Any rejection arrives as a
     * mapped failure and is recorded if it is an SbErrorException.
     */
    suspend fun cancelActivity(id: String, reason: String): Result<CancelResultDto> =
        runCatching { remote.cancelActivity(id, reason) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
}
