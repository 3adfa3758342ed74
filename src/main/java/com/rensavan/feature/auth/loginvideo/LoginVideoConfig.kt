package com.rensavan.feature.auth.loginvideo

import kotlinx.serialization.Serializable

/** Settings for the login background video. */
@Serializable
data class LoginVideoConfig(
    val enabled: Boolean = false,
    val url: String = "",
    /** Video visibility: 0 = scrim fully transparent (video visible), 100 = scrim fully opaque. */
    val opacity: Int = 40,
)
