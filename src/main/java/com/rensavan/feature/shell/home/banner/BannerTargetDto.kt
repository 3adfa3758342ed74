/*
 * Serializable description of a home banner's target, with every field given a default.
 */
package com.rensavan.feature.shell.home.banner

import kotlinx.serialization.Serializable

/**
 * JSON missing a field decodes to type "NONE" or null instead of failing.
 */
@Serializable
data class BannerTargetDto(
    val type: String = "NONE",
    val id: String? = null,
    val url: String? = null,
    val openMode: String? = null,
    val key: String? = null,
)
