/*
 * Describes one intro block for kotlinx.serialization. Only t is required. When a field is omitted
 * from the input, decoding falls back to null, an empty bold list or false.
 */
package com.rensavan.feature.activity.paid

import kotlinx.serialization.Serializable

@Serializable
data class IntroBlock(
    val t: String,
    val text: String? = null,
    val bold: List<List<Int>> = emptyList(),
    val items: List<IntroItem>? = null,
    val url: String? = null,
    val cap: String? = null,
    val removed: Boolean = false
)
