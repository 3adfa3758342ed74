package com.rensavan.feature.coach.data

/** 教练评价相关的错误码常量。 */
object CoachReviewErrorCodes {
    /** 该订单已存在评价 */
    const val COACH_REVIEW_DUPLICATE = "COACH_REVIEW_DUPLICATE"

    /** 订单状态不在预期 */
    const val BOOKING_ORDER_STATUS_CONFLICT = "BOOKING_ORDER_STATUS_CONFLICT"
}
