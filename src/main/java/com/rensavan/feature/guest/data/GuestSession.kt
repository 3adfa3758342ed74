package com.rensavan.feature.guest.data

import com.rensavan.core.network.ktor.SbHttpException
import com.rensavan.core.platform.epochMillis
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds the guest token. Fetches lazily on first need and caches it until shortly before
 * expiry (at most 60s early). After a failed fetch it backs off, honouring a server-supplied
 * `retryAfter` where present and defaulting to 5s.
 */
class GuestSession(
    private val fetchToken: suspend () -> Pair<String, Long>, // token , expiresInSeconds
    private val now: () -> Long = { epochMillis() },
) {
    // Held across fetchToken, so concurrent callers wait for a single fetch and then reuse its
    // token instead of each fetching.
    private val mutex = Mutex()
    private var token: String? = null
    private var usableUntilMillis: Long = 0L
    private var nextRetryAtMillis: Long = 0L
    private var lastFailure: Throwable? = null

    /** Returns a usable guest token, fetching if needed; null iff currently in backoff. */
    suspend fun ensureToken(): String? = mutex.withLock {
        val current = token
        if (current != null && now() < usableUntilMillis) return@withLock current
        if (now() < nextRetryAtMillis) {
            return@withLock null
        }
        try {
            val (t, expiresIn) = fetchToken()
            // A success clears the earlier failure and any pending backoff.
            lastFailure = null
            nextRetryAtMillis = 0L
            token = t
            // Stop using the token a little before it expires: 60s early, or half its lifetime if shorter.
            val margin = minOf(DEFAULT_MARGIN_MILLIS, expiresIn * 1000 / 2)
            // For a 3600s token the margin is 60s, so it is reused for 3540s. A 100s token gets a
            // 50s margin. At zero seconds it is already unusable, and the next call fetches again.
            usableUntilMillis = now() + (expiresIn * 1000) - margin
            t
        } catch (ce: CancellationException) {
            throw ce // cooperative cancellation must propagate, never become a backoff
        } catch (e: Throwable) {
            lastFailure = e
            // A retryAfter of "30" waits 30s, and a missing or non-numeric value falls back to 5s.
            // Until then ensureToken returns null without calling fetchToken.
            nextRetryAtMillis = now() + backoffMillisFor(e)
            null
        }
    }

    /**
     * Drops the cached token so the next [ensureToken] re-fetches. Pass the `stale` token that
     * actually failed auth; the invalidation is a **no-op if the cache already holds a different
     * (newer) token**, so a late failure from an old token can't wipe a freshly fetched one.
     * With no argument it invalidates unconditionally.
     */
    suspend fun invalidate(stale: String? = null) = mutex.withLock {
        if (stale == null || token == stale) {
            token = null
            usableUntilMillis = 0L
        }
    }

    /** The most recent fetch failure, or null if the last fetch succeeded or none failed yet. */
    suspend fun lastFailureOrNull(): Throwable? = mutex.withLock { lastFailure }

    private fun backoffMillisFor(e: Throwable): Long {
        val retryAfter = (e as? SbHttpException)?.error?.extra?.get("retryAfter")
            ?.toLongOrNull()
        return (retryAfter ?: DEFAULT_BACKOFF_SECONDS) * 1000
    }

    private companion object {
        const val DEFAULT_MARGIN_MILLIS: Long = 60_000
        const val DEFAULT_BACKOFF_SECONDS: Long = 5
    }
}
