/*
 * Serializable payload holding one inSquare flag, which has no default and so is required.
 */
package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SquareRequest(val inSquare: Boolean)
