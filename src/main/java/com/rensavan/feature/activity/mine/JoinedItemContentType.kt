/*
 * Turns a per-activity content-type function into an index lookup over the given joined
 * activities.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.JoinedActivityDto

private class JoinedItemContentType(
    private val contentType: (JoinedActivityDto) -> Any?,
    private val items: List<JoinedActivityDto>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, as List.get does.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
