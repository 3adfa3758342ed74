/*
 * Serializable cancellation request whose reason is optional and defaults to null.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelActivityRequest(val reason: String? = null)
