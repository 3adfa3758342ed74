package com.rensavan.feature.route.track

/** The recording screen's persisted page. A missing or unknown stored value reads as the map. */
interface RecordPagePrefs {
    /**
     * Returns MAP rather than failing when nothing valid is stored.
     */
    suspend fun get(): RecordPage

    suspend fun set(page: RecordPage)
}
