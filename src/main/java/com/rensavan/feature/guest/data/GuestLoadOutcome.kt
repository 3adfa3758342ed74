/*
 * Result of a guest load: either data, or one of four failure kinds that guestLoad chooses from
 * the caught exception.
 */
package com.rensavan.feature.guest.data

sealed interface GuestLoadOutcome<out T> {
    data class Success<T>(val data: T) : GuestLoadOutcome<T>

    data object GuestDisabled : GuestLoadOutcome<Nothing>

    data object FeatureOff : GuestLoadOutcome<Nothing>

    data class RateLimited(val retryAfterSeconds: Int?) : GuestLoadOutcome<Nothing>

    /**
     * In guestLoad, code is set only for server errors that carry a code.
     */
    data class Failure(val message: String?, val code: String? = null) : GuestLoadOutcome<Nothing>
}
