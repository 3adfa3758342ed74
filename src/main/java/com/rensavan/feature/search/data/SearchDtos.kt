/*
 * Returns true only when all five result lists of a search response are empty.
 */
package com.rensavan.feature.search.data

fun SearchResponseDto.isAllEmpty(): Boolean =
    users.isEmpty() && venues.isEmpty() && coaches.isEmpty() && activities.isEmpty() && routes.isEmpty()
