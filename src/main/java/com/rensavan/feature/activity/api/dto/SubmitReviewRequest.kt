/*
 * Serializable review body: decoding needs a rating, and comment defaults to null.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SubmitReviewRequest(val rating: Int, val comment: String? = null)
