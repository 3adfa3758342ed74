/*
 * Turns a per-activity content-type function into an index lookup over the given led activities.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.LedActivityDto

private class LedItemContentType(
    private val contentType: (LedActivityDto) -> Any?,
    private val items: List<LedActivityDto>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
