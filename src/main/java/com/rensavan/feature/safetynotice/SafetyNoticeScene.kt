package com.rensavan.feature.safetynotice

// ─── Scene identifiers ───────────────────────────────────────────────────────────────────────────

/**
 * The trigger-scene identifiers, kept as raw strings.
 */
internal object SafetyNoticeScene {
    /**
     * Plain strings matching PendingNotice.scene, so they compare without any conversion.
     */
    const val REGISTER_FIRST = "REGISTER_FIRST"

    const val FIRST_NIGHT = "FIRST_NIGHT"

    const val FIRST_NEW_CITY = "FIRST_NEW_CITY"

    const val MANUAL_REPLAY = "MANUAL_REPLAY"

    const val FIRST_MEETUP = "FIRST_MEETUP"
}
