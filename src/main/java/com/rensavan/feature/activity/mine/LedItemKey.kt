/*
 * Turns a per-activity key function into an index lookup over the given led activities.
 */
package com.rensavan.feature.activity.mine

import com.rensavan.feature.activity.api.dto.LedActivityDto

private class LedItemKey(
    private val key: (LedActivityDto) -> Any,
    private val items: List<LedActivityDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
