package com.rensavan.feature.venue.booking.data

/** 场馆预约相关的业务错误码。 */
object VenueBookingErrorCodes {
    /** 无权操作。 */
    const val NOT_OWNER = "VENUE_NOT_OWNER"

    /** 订单不存在。 */
    const val ORDER_NOT_FOUND = "VENUE_ORDER_NOT_FOUND"

    /** 订单状态冲突。 */
    const val ORDER_STATUS_CONFLICT = "VENUE_ORDER_STATUS_CONFLICT"

    /** 时段冲突。 */
    const val SLOT_CONFLICT = "VENUE_SLOT_CONFLICT"

    /** 槽位不存在。 */
    const val SLOT_NOT_FOUND = "VENUE_SLOT_NOT_FOUND"

    /** 时段已被占用。 */
    const val SLOT_TAKEN = "VENUE_SLOT_TAKEN"

    /** 规则不合法。 */
    const val RULE_INVALID = "VENUE_RULE_INVALID"

    /** 距开场时间过近，无法退款。 */
    const val REFUND_TOO_LATE = "VENUE_REFUND_TOO_LATE"

    /** 时段网格无效。 */
    const val GRID_INVALID = "VENUE_GRID_INVALID"

    /** 场馆无效。 */
    const val VENUE_INVALID = "VENUE_INVALID"

    /** 功能未开启。 */
    const val FEATURE_DISABLED = "FEATURE_DISABLED"
}
