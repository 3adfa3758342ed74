/*
 * Runs a guest data load and turns its result or thrown exception into a GuestLoadOutcome, logging
 * each failure to DiagRecorder. Guest-session errors are sorted by the HTTP status of their cause,
 * and other HTTP errors by the server's error code.
 */
package com.rensavan.feature.guest.data

import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.ktor.SbHttpException
import java.util.concurrent.CancellationException

suspend fun <T> guestLoad(block: suspend () -> T): GuestLoadOutcome<T> = try {
    GuestLoadOutcome.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: GuestSessionUnavailableException) {
    val cause = e.cause
    // A 403 on the guest mint gives GuestDisabled, which differs from FeatureOff (a
    // FEATURE_DISABLED code on a direct call).
    if (cause is SbHttpException && cause.httpStatus == 403) {
        DiagRecorder.err("FEATURE_DISABLED", "guest mint 403 -> GuestDisabled")
        GuestLoadOutcome.GuestDisabled
    } else if (cause is SbHttpException && cause.httpStatus == 429) {
        DiagRecorder.err("RATE_LIMITED", "guest mint 429")
        // retryAfter becomes null when it is absent or not numeric, so "30" gives 30 and "soon"
        // gives null.
        GuestLoadOutcome.RateLimited(cause.error.extra?.get("retryAfter")?.toIntOrNull())
    } else {
        DiagRecorder.err("GUEST_SESSION_UNAVAILABLE", e.message)
        GuestLoadOutcome.Failure(e.message)
    }
} catch (e: SbHttpException) {
    val se = e.error
    DiagRecorder.err(se.code, se.message)
    when (se.code) {
        "FEATURE_DISABLED" -> GuestLoadOutcome.FeatureOff
        "RATE_LIMITED" -> GuestLoadOutcome.RateLimited(
            retryAfterSeconds = se.extra?.get("retryAfter")?.toIntOrNull(),
        )
        else -> GuestLoadOutcome.Failure(se.message, se.code)
    }
} catch (e: Throwable) {
    DiagRecorder.err("NETWORK_UNAVAILABLE", e.message)
    GuestLoadOutcome.Failure(e.message)
}

/**
 * Shows the seconds in the message only when the server sent a usable value.
 */
fun guestRateLimitedMessage(retryAfterSeconds: Int?): String =
    if (retryAfterSeconds != null) "请求过于频繁，请 $retryAfterSeconds 秒后重试" else "请求过于频繁，请稍后重试"
