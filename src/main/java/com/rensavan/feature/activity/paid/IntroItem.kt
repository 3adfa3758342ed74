/*
 * Element type of IntroBlock.items. Text is required, and bold defaults to an empty list when
 * omitted.
 */
package com.rensavan.feature.activity.paid

import kotlinx.serialization.Serializable

@Serializable
data class IntroItem(
    val text: String,
    val bold: List<List<Int>> = emptyList()
)
