/*
 * Carries an HTTP status and an SbError as one exception, and maps HTTP status codes to fixed
 * error-code strings.
 */
package com.rensavan.core.network.ktor

import com.rensavan.core.common.error.SbError

class SbHttpException(val httpStatus: Int, val error: SbError) : Exception(error.message)

fun statusToErrorCode(status: Int): String = when (status) {
    401 -> "UNAUTHORIZED"
    403 -> "FORBIDDEN"
    404 -> "NOT_FOUND"
    429 -> "RATE_LIMITED"
    400 -> "INVALID_PARAMS"
    /**
     * This must stay above the 500..599 range because `when` takes the first match; below it, 503
     * would map to INTERNAL_ERROR.
     */
    503 -> "SERVICE_UNAVAILABLE"
    in 500..599 -> "INTERNAL_ERROR"
    else -> "UNKNOWN_ERROR"
}
