package com.rensavan.feature.search.data

import com.rensavan.feature.safety.location.LatLng
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holder for the search query and the viewer's cached location.
 */
class SearchSession {
    /**
     * Starts empty; StateFlow skips values equal to the current one, so unchanged queries emit
     * nothing.
     */
    val query = MutableStateFlow("")

    /** Cached viewer position. */
    var cachedLoc: LatLng? = null
    var locResolved: Boolean = false
}
