/*
 * Serializable result of resolving a share: a validity flag, with target type and id left null
 * when absent.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareResolveResult(
    val valid: Boolean,
    val targetType: String? = null,
    val targetId: String? = null,
)
