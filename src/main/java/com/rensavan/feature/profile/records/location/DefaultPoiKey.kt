/*
 * Stateless singleton function that ignores its argument and returns null for any input.
 */
package com.rensavan.feature.profile.records.location

// POI 列表项的默认 contentType（恒为 null）。
private object DefaultPoiKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") it: Any?): Nothing? = null
}
