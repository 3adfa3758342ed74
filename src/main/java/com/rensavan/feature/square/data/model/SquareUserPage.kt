/*
 * One page of users, whether more pages exist, and an optional self entry.
 */
package com.rensavan.feature.square.data.model

data class SquareUserPage(
    val items: List<SquareUser>,
    val hasMore: Boolean,
    val me: SquareUser? = null,
)
