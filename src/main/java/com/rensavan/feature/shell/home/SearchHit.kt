/*
 * Pairs a generic list of items with an integer hit index.
 */
package com.rensavan.feature.shell.home

internal data class SearchHit<T>(
    val items: List<T>,
    val hitIndex: Int,
)
