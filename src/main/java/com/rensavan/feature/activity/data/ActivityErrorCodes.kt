package com.rensavan.feature.activity.data

/**
 * Activity / Leader / Payout 域 BusinessException 的稳定 code。
 *
 * 分组:
 * - Activity 域错误 `ACTIVITY_*`：报名/签到/支付/评价/退款等流程
 * - Leader 域错误 `LEADER_*`:申请领队流程
 * - Payout 域错误 `PAYOUT_ACCOUNT_*`:转账账户绑定流程
 */
object ActivityErrorCodes {
    /* ---------- Activity 域:报名 / 取消 ---------- */
    const val ACTIVITY_SIGNUP_DUPLICATE = "ACTIVITY_SIGNUP_DUPLICATE"
    /**
     * Each value repeats its constant name and serves as the stable BusinessException code, so
     * changing the string breaks anything matching on it, even if the Kotlin name is kept.
     */
    const val ACTIVITY_FULL = "ACTIVITY_FULL"
    const val ACTIVITY_NOT_RECRUITING = "ACTIVITY_NOT_RECRUITING"
    /**
     * The disclaimer and emergency codes are distinct strings in the signup group, so each must be
     * handled on its own.
     */
    const val ACTIVITY_DISCLAIMER_REQUIRED = "ACTIVITY_DISCLAIMER_REQUIRED"
    const val ACTIVITY_EMERGENCY_REQUIRED = "ACTIVITY_EMERGENCY_REQUIRED"
    /**
     * The three identity codes are separate values; a handler that matches one of them does not
     * catch the other two.
     */
    const val ACTIVITY_IDENTITY_CONSENT_REQUIRED = "ACTIVITY_IDENTITY_CONSENT_REQUIRED"
    const val ACTIVITY_IDENTITY_MISSING = "ACTIVITY_IDENTITY_MISSING"
    /**
     * Being const val, these strings are inlined into callers, so a changed value only reaches
     * code that is recompiled.
     */
    const val ACTIVITY_IDENTITY_REQUIRED = "ACTIVITY_IDENTITY_REQUIRED"

    /* ---------- Activity 域:签到 ---------- */
    /** 签到距离超过阈值。 */
    const val ACTIVITY_CHECKIN_TOO_FAR = "ACTIVITY_CHECKIN_TOO_FAR"

    /** 活动不在进行中。 */
    const val ACTIVITY_NOT_ONGOING = "ACTIVITY_NOT_ONGOING"

    /* ---------- Activity 域:支付 ---------- */
    /** 费用已锁定,不可再支付。 */
    const val ACTIVITY_FEE_LOCKED = "ACTIVITY_FEE_LOCKED"

    /** 支付刚到账。 */
    const val ACTIVITY_PAYMENT_JUST_ARRIVED = "ACTIVITY_PAYMENT_JUST_ARRIVED"

    /** 订单不存在。 */
    const val ACTIVITY_ORDER_NOT_FOUND = "ACTIVITY_ORDER_NOT_FOUND"

    /* ---------- Activity 域:升级已付费 ---------- */
    /** free → paid 升级不满足条件。 */
    const val ACTIVITY_PAID_NOT_ELIGIBLE = "ACTIVITY_PAID_NOT_ELIGIBLE"

    /** 需要先升级为已付费活动。 */
    const val ACTIVITY_PAID_UPGRADE_REQUIRED = "ACTIVITY_PAID_UPGRADE_REQUIRED"

    /* ---------- Activity 域:实名 ---------- */
    /** KYC 等级不足。 */
    const val KYC_LEVEL_REQUIRED = "KYC_LEVEL_REQUIRED"

    /* ---------- Activity 域:评价 / 状态 ---------- */
    /** 活动未结束不能发 review。 */
    const val ACTIVITY_REVIEW_NOT_FINISHED = "ACTIVITY_REVIEW_NOT_FINISHED"

    /** 状态机迁移冲突。 */
    const val ACTIVITY_STATUS_CONFLICT = "ACTIVITY_STATUS_CONFLICT"

    /* ---------- Leader 域 ---------- */
    /** 重复申请领队。 */
    const val LEADER_APPLY_DUPLICATE = "LEADER_APPLY_DUPLICATE"

    /* ---------- Payout 域 ---------- */
    /** 转账账户已被占用。 */
    const val PAYOUT_ACCOUNT_IN_USE = "PAYOUT_ACCOUNT_IN_USE"

    /** 失败次数过多,冷却中。 */
    const val PAYOUT_ACCOUNT_RATE_LIMITED = "PAYOUT_ACCOUNT_RATE_LIMITED"

    /** 账户校验失败。 */
    const val PAYOUT_ACCOUNT_VERIFY_FAILED = "PAYOUT_ACCOUNT_VERIFY_FAILED"

    /* ---------- Activity 域:退款 ---------- */
    /** 当前状态不允许退款。 */
    const val ACTIVITY_REFUND_NOT_ALLOWED = "ACTIVITY_REFUND_NOT_ALLOWED"

    /** 退款凭证校验失败。 */
    const val ACTIVITY_REFUND_POLICY_INVALID = "ACTIVITY_REFUND_POLICY_INVALID"

    /** 退款预览凭证已失效。 */
    const val ACTIVITY_REFUND_QUOTE_CHANGED = "ACTIVITY_REFUND_QUOTE_CHANGED"

    /** 退款申请未带凭证。 */
    const val ACTIVITY_REFUND_QUOTE_REQUIRED = "ACTIVITY_REFUND_QUOTE_REQUIRED"

    /* ---------- Activity 域:评价幂等 ---------- */
    /** 重复评价。 */
    const val ACTIVITY_REVIEW_DUPLICATE = "ACTIVITY_REVIEW_DUPLICATE"

    /* ---------- Activity 域:领队 ---------- */
    /** 非领队操作。 */
    const val ACTIVITY_NOT_LEADER = "ACTIVITY_NOT_LEADER"
}
