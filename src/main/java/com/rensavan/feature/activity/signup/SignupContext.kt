/*
 * Holds the signup page's structured input. from copies the display and fee fields out of an
 * activity detail response and decides whether an existing order is resumed or a new one is
 * created.
 */
package com.rensavan.feature.activity.signup

import com.rensavan.feature.activity.api.dto.ActivityDetailResponse
import com.rensavan.feature.activity.paid.RefundPolicy

/**
 * 报名页的结构化入参。
 */
data class SignupContext(
    val title: String,
    val coverUrl: String?,
    val startAt: Long,
    val meetLocation: String?,
    val feeFen: Int,
    val policy: RefundPolicy?,
    val sport: String,
    val resumeOrderId: String? = null,   // pending 订单 id，null = 新建
) {
    companion object {
        /**
         * The cover is the first coverUrls entry, and coverUrl is used only when that list gives
         * no first entry. resumeOrderId is set only when myOrder exists with status exactly
         * "CREATED". Any other status, or no order at all, yields null, which means a new order.
         */
        fun from(d: ActivityDetailResponse): SignupContext = SignupContext(
            title = d.activity.title,
            coverUrl = d.activity.coverUrls.firstOrNull() ?: d.activity.coverUrl,
            startAt = d.activity.startAt,
            meetLocation = d.activity.meetLocation,
            feeFen = d.activity.feeFen,
            policy = d.refundPolicy,
            sport = d.activity.sportCategory,
            resumeOrderId = d.myOrder?.takeIf { it.status == "CREATED" }?.orderId,
            // 只有 CREATED（pending）状态的订单可恢复
        )
    }
}
