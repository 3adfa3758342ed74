/*
 * Serializable cancel-signup body; expectedRefundFen defaults to null when absent from decoded
 * input.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelSignupRequest(val expectedRefundFen: Int? = null)
