package com.rensavan.feature.coach.booking.data

/** Error codes for coach booking failures. */
object BookingErrorCodes {
    /**
     * Each value matches its constant's name and must stay unique among codes.
     */
    const val FEATURE_DISABLED = "FEATURE_DISABLED"
    const val SLOT_TAKEN = "SLOT_TAKEN"
    const val REFUND_TOO_LATE = "REFUND_TOO_LATE"
}
