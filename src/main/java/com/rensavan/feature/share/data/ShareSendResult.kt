/*
 * Serializable wrapper that holds ShareSendItem entries in a list under the results key.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareSendResult(val results: List<ShareSendItem>)
