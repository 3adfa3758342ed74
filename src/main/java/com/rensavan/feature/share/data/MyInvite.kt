/*
 * Bundles an invite code, its URL and a ShareCard into one value that kotlinx.serialization can
 * encode and decode.
 */
package com.rensavan.feature.share.data

import com.rensavan.core.share.ShareCard
import kotlinx.serialization.Serializable

@Serializable
data class MyInvite(val inviteCode: String, val url: String, val card: ShareCard)
