/*
 * Serializable wrapper holding a list of point-of-interest JSON entries.
 */
package com.rensavan.feature.profile.records.location

import kotlinx.serialization.Serializable

/**
 * An absent pois key decodes to an empty list.
 */
@Serializable
internal data class SuggestJson(
    val pois: List<GeoPoiJson> = emptyList(),
)
