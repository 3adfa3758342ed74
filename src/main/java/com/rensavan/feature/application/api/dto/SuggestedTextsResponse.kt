/*
 * Wraps the suggested texts in one serializable object, under a single texts field.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SuggestedTextsResponse(val texts: List<SuggestedTextDto>)
