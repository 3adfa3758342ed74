package com.rensavan.feature.search

// Single row used when rendering the full list of one search category.
internal data class MoreRow(
    val id: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val circleImage: Boolean,
    val badge: String?,
    val onClick: () -> Unit,
)
