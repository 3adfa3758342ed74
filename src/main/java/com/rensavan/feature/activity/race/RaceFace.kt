package com.rensavan.feature.activity.race

/**
 * The avatar value: the [seed] the avatar color is hashed from, plus the optional
 * [nickname] and [avatarUrl] shown with it.
 */
data class RaceFace(
    val seed: String,
    val nickname: String?,
    val avatarUrl: String?,
)
