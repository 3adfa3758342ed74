/*
 * Serializable payload carrying a single operator flag.
 */
package com.rensavan.feature.venue.operate.dto

import kotlinx.serialization.Serializable

@Serializable
data class OperateStatusDto(val isOperator: Boolean)
