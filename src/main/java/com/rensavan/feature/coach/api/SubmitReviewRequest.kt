/*
 * Serializable payload holding an integer rating and an optional comment that defaults to null.
 */
package com.rensavan.feature.coach.api

import kotlinx.serialization.Serializable

@Serializable
internal data class SubmitReviewRequest(val rating: Int, val comment: String? = null)
