/*
 * Serializable record where kind, id and ok are required, while code, message and noteOk decode to
 * null when absent.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareSendItem(
    val kind: String,
    val id: String,
    val ok: Boolean,
    val code: String? = null,
    val message: String? = null,
    val noteOk: Boolean? = null,
)
