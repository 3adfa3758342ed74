/*
 * Renders one joined-activity row of a lazy list as a race activity card followed by a small
 * spacer, and sends card taps to the order or detail callback.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.core.platform.epochMillis
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.list.RaceActivityCard

@Composable
internal fun LazyItemScope.JoinedActivitiesItemContent(
    items: List<Any?>,
    onOpenOrder: (String, String) -> Unit,
    onOpenDetail: (String, String) -> Unit,
    index: Int,
) {
    // The cast expects every entry of items to be a JoinedActivityDto, and any other type throws
    // ClassCastException.
    val dto = items[index] as JoinedActivityDto
    RaceActivityCard(dto.activity, {
        // Rows with an order open the order screen when allowed, otherwise the activity detail
        val order = dto.order
        // The check runs when the card is tapped and uses the current epoch millis, so the same
        // row can route differently as time passes.
        if (order != null && opensOrderDetail(dto, epochMillis())) {
            onOpenOrder(order.orderId, dto.activity.sportCategory)
        } else {
            onOpenDetail(dto.activity.id, dto.activity.title)
        }
    }, )
    Spacer(Modifier.height(SbSpacingGenerated.sm))

}
