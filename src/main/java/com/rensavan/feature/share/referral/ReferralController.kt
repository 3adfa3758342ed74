package com.rensavan.feature.share.referral

// 一层接缝：RealReferralController 接仓储，NoopReferralController 为空实现。
interface ReferralController {
    /** 本地持有的待消费分享码 */
    suspend fun pendingLinkCode(): String?

    /**
     * 预览该分享的邀请人昵称。
     * 取不到 → null。
     */
    suspend fun inviterOf(linkCode: String?, inviteCode: String?): String?

    /** 认领；这里只递分享码和邀请码 */
    suspend fun claim(linkCode: String?, inviteCode: String?)

    /** 清除本地持有的待消费分享码 */
    suspend fun clearPending()
}
