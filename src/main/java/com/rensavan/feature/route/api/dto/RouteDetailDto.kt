/*
 * Describes one route's full detail for kotlinx.serialization, with the path as nested lists of
 * doubles and three optional author fields.
 */
package com.rensavan.feature.route.api.dto

import kotlinx.serialization.Serializable

/**
 * Only isAuthor, authorNickname and authorAvatarUrl have defaults, so input may omit them;
 * nullable fields without defaults must still be present.
 */
@Serializable
data class RouteDetailDto(
    val id: String,
    val authorUid: String,
    val name: String,
    val sportType: String,
    val distanceM: Int,
    val difficulty: String,
    val path: List<List<Double>>,
    val city: String?,
    val coverUrl: String?,
    val description: String?,
    val visibility: String,
    val favoritesCount: Int,
    val isFavorited: Boolean,
    val staticMapUrl: String?,
    val isAuthor: Boolean = false,
    val authorNickname: String? = null,
    val authorAvatarUrl: String? = null,
)
