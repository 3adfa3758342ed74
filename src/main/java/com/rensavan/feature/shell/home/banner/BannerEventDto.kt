package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

/** One banner event entry: a [kind] of event on [bannerId], repeated [count] times. */
@Serializable
data class BannerEventDto(val bannerId: String, val kind: String, val count: Int)
