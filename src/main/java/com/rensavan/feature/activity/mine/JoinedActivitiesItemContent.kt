package com.rensavan.feature.activity.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.core.platform.epochMillis
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.api.dto.JoinedActivityDto
import com.rensavan.feature.activity.list.ActivityCard

@Suppress("UNCHECKED_CAST")
internal class JoinedActivitiesItemContent(
    private val `$items`: List<Any?>,
    private val `$onOpenOrder`: Function2<String, String, Unit>,
    private val `$onOpenDetail`: Function2<String, String, Unit>,
) : @Composable Function2<LazyItemScope, Int, Unit> {
    @Composable
    public override fun invoke(`$this$items`: LazyItemScope, index: Int, ) {
        // Every entry must be a JoinedActivityDto, or this cast throws ClassCastException.
        val dto = `$items`[index] as JoinedActivityDto
        ActivityCard(dto.activity, {
            // Rows with an order open the order screen when allowed, otherwise the activity detail
            val order = dto.order
            // The clock is read at tap time, not at composition, so eligibility reflects the
            // moment of the click.
            if (order != null && opensOrderDetail(dto, epochMillis())) {
                `$onOpenOrder`(order.orderId, dto.activity.sportCategory)
            } else {
                `$onOpenDetail`(dto.activity.id, dto.activity.title)
            }
        }, )
        // The gap follows every card, including the last.
        Spacer(Modifier.height(SbSpacingGenerated.sm))
    }
}
