/*
 * Wraps the remote calls in Result. Each failure passes through mapThrowable, and any
 * SbErrorException is recorded with DiagRecorder. For operator status only, FEATURE_DISABLED then
 * becomes a successful false.
 */
package com.rensavan.feature.venue.operate

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.profile.seller.earnings.api.SellerEarningsResponseDto

class VenueOperateRepository(private val remote: VenueOperateRemote) {

    suspend fun operateStatus(): Result<Boolean> = runCatching { remote.operateStatus().isOperator }
        .recoverCatching { mapThrowable(it) }
        .onFailure { e ->
            (e as? SbErrorException)?.let {
                // This runs before the FEATURE_DISABLED recovery, so a disabled feature is still
                // recorded even though callers get false.
                DiagRecorder.err(it.error.code, it.error.message)
            }
        }
        .recoverCatching { e ->
            // A disabled feature is reported as "not an operator" instead of an error.
            if (e is SbErrorException && e.error.code == "FEATURE_DISABLED") {
                false
            } else {
                // Rethrowing inside recoverCatching keeps every other error as the failed Result.
                throw e
            }
        }

    /**
     * This lacks the FEATURE_DISABLED step, so here that code stays a failure.
     */
    internal suspend fun earnings(page: Int): Result<SellerEarningsResponseDto> = runCatching {
        remote.earnings(page)
    }
        .recoverCatching { mapThrowable(it) }
        .onFailure { e ->
            (e as? SbErrorException)?.let {
                DiagRecorder.err(it.error.code, it.error.message)
            }
        }
}
