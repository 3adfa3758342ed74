/*
 * Wraps both safety notice remote calls in Result values. Each exception passes through
 * mapThrowable, and failures that end up as SbErrorException have their code and message sent to
 * DiagRecorder. The Result then goes back to the caller.
 */
package com.rensavan.feature.safetynotice.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.safetynotice.api.SafetyNoticeRemote
import com.rensavan.feature.safetynotice.api.dto.SafetyTriggersResponse
import com.rensavan.feature.safetynotice.api.dto.VideoViewRequest
import com.rensavan.feature.safetynotice.api.dto.VideoViewResponse

/**
 * Repository for safety notice calls; failures are mapped to app errors
 * and API errors are recorded before being returned.
 */
open class SafetyNoticeRepository(
    private val remote: SafetyNoticeRemote,
) {
    open suspend fun recordView(req: VideoViewRequest): Result<VideoViewResponse> {
        // Anything mapThrowable throws becomes the new failure, so onFailure sees the mapped
        // exception. onFailure records it but returns the Result unchanged.
        return runCatching { remote.recordVideoView(req) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                if (e is SbErrorException) {
                    DiagRecorder.err(e.error.code, e.error.message)
                }
            }
    }

    /**
     * Same chain as recordView. The nullable city and the night flag go straight to the remote.
     */
    open suspend fun triggers(currentCity: String?, isNight: Boolean): Result<SafetyTriggersResponse> {
        return runCatching { remote.triggers(currentCity, isNight) }
            .recoverCatching { mapThrowable(it) }
            .onFailure { e ->
                if (e is SbErrorException) {
                    DiagRecorder.err(e.error.code, e.error.message)
                }
            }
    }
}
