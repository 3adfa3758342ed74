/*
 * Holds a venue's id, name and meta text, plus a cover URL that may be null.
 */
package com.rensavan.feature.shell.home

data class VenueItem(
    val id: String,
    val name: String,
    val coverUrl: String?,
    val meta: String,
)
