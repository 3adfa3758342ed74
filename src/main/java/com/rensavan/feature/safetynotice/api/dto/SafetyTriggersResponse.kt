/*
 * Response shape holding the list of safety triggers, decoded from JSON.
 */
package com.rensavan.feature.safetynotice.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class SafetyTriggersResponse(
    val triggers: List<TriggerDto>,
)
