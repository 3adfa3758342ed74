/*
 * Turns a venue status code into a display label. Null has its own label, and unknown codes are
 * shown as they are.
 */
package com.rensavan.feature.venue.account

internal fun venueOperateStatusLabel(status: String?): String = when (status) {
    "APPROVED" -> "已认证经营主体"
    "PENDING" -> "审核中"
    "REJECTED" -> "已驳回"
    "SUSPENDED" -> "已下架"
    null -> "状态未知"
    else -> status
}
