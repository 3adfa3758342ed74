/*
 * Does nothing: no pending code, no inviter, and claim and clearPending return without effect.
 */
package com.rensavan.feature.share.referral

object NoopReferralController : ReferralController {
    override suspend fun pendingLinkCode(): String? = null

    override suspend fun inviterOf(linkCode: String?, inviteCode: String?): String? = null

    override suspend fun claim(linkCode: String?, inviteCode: String?) {
    }

    override suspend fun clearPending() {
    }
}
