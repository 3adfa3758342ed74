/*
 * Describes one home card for kotlinx.serialization decoding; a missing expectedOnlineAt decodes
 * as null.
 */
package com.rensavan.feature.shell.home

import kotlinx.serialization.Serializable

@Serializable
data class HomeCardRemote(
    val cardId: String,
    val sortOrder: Int,
    val tone: String,
    val title: String,
    val subtitle: String,
    val enabled: Boolean,
    val comingSoon: Boolean,
    val expectedOnlineAt: Long? = null,
)
