/*
 * Holds one kind string as a payload that kotlinx.serialization can encode and decode.
 */
package com.rensavan.feature.share.data

import kotlinx.serialization.Serializable

@Serializable
data class ShareEventBody(val kind: String)
