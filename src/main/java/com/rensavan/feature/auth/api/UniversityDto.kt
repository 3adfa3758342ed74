/*
 * Serializable university record in which city and level default to null when absent.
 */
package com.rensavan.feature.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class UniversityDto(
    val id: String,
    val name: String,
    val city: String? = null,
    val level: String? = null,
)
