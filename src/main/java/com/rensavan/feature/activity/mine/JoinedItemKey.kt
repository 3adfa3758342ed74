/*
 * Turns a per-activity key function into an index lookup over the given joined activities.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.JoinedActivityDto

private class JoinedItemKey(
    private val key: (JoinedActivityDto) -> Any,
    private val items: List<JoinedActivityDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
