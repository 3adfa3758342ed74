package com.rensavan.feature.shell.home

import kotlinx.serialization.Serializable

/**
 * Serializable metadata for a home screen card.
 */
@Serializable
data class HomeCardConfig(
    val cardId: String,
    val sortOrder: Int,
    val tone: String,
    val title: String,
    val subtitle: String,
    val enabled: Boolean,
    val comingSoon: Boolean,
    val expectedOnlineAt: Long? = null,
)
