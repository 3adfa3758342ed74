package com.rensavan.feature.shell.home.city

/**
 * Persists the user's home page city selection and the last city the Home screen
 * actually showed.
 *
 * [manualCityName] holds an EXPLICIT user pick (cleared by "跟随定位"), while
 * [lastShownCityName] simply remembers whatever the Home row was displaying the last
 * time, even when that display was auto-selected by GPS rather than an explicit pick.
 */
interface HomeCityStore {
    /** Persisted manual 城市名 (null = follow GPS). */
    suspend fun manualCityName(): String?
    /** Persist a manual pick; null clears (跟随定位 → follow GPS again). */
    suspend fun setManualCityName(name: String?)
    /** City name the Home row actually displayed last (auto or manual), null if none yet. */
    suspend fun lastShownCityName(): String?
    /** Persist the city name now displayed by Home, NOT a manual pick. */
    suspend fun setLastShownCityName(name: String)
}
