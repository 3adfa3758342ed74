package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

/** Banner events request body, tagged with the sending platform. */
@Serializable
data class BannerEventsBody(val platform: String, val events: List<BannerEventDto>)
