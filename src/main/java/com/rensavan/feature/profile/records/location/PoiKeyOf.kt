/*
 * Maps a list index to its POI's key using the given key function.
 */
package com.rensavan.feature.profile.records.location

private class PoiKeyOf(
    private val key: (GeoPoi) -> Any,
    private val items: List<GeoPoi>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
