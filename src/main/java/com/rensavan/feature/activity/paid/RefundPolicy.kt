/*
 * A serializable refund rule with three fixed presets, which RefundPreset matches and
 * RefundBarModel draws. Each preset lists its tiers from the longest lead time down and ends with
 * rest 0.
 */
package com.rensavan.feature.activity.paid

import kotlinx.serialization.Serializable

/** tiers 为开始前小时数与退款比例的各档；rest 为最后一档之后的退款比例（=0 不退） */
@Serializable
data class RefundPolicy(val tiers: List<RefundTier>, val rest: Int) {
    /** 三档预设：宽松/标准/严格，全额退款阈值递增。 */
    companion object {
        val LOOSE = RefundPolicy(listOf(RefundTier(24, 100), RefundTier(2, 50)), 0)
        /**
         * With three tiers, STANDARD draws four bar segments and five ticks.
         */
        val STANDARD = RefundPolicy(listOf(RefundTier(48, 100), RefundTier(24, 70), RefundTier(6, 30)), 0)
        val STRICT = RefundPolicy(listOf(RefundTier(72, 100), RefundTier(24, 50)), 0)
    }
}
