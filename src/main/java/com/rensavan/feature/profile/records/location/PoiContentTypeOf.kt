/*
 * Adapts a per-POI contentType function to list indices; an out-of-range index throws.
 */
package com.rensavan.feature.profile.records.location

private class PoiContentTypeOf(
    private val contentType: (GeoPoi) -> Any?,
    private val items: List<GeoPoi>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
