/*
 * Serializable request body that carries a single pinned flag.
 */
package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

/**
 * pinned has no default, so every encoded body includes it.
 */
@Serializable
data class PinRequest(
    val pinned: Boolean,
)
