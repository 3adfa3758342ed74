/*
 * Connects the referral interface to real sources. The pending code comes from ShareLocalStore,
 * and the inviter preview and claims go through ShareRepository.
 */
package com.rensavan.feature.share.referral

import com.rensavan.feature.share.data.ShareRepository

class RealReferralController(
    private val repo: ShareRepository,
    private val local: ShareLocalStore,
) : ReferralController {

    override suspend fun pendingLinkCode(): String? = local.pendingReferral()


    override suspend fun inviterOf(linkCode: String?, inviteCode: String?): String? =
        repo.preview(linkCode, inviteCode).getOrNull()?.inviterNickname

    override suspend fun claim(linkCode: String?, inviteCode: String?) {
        repo.claim(linkCode, inviteCode)
    }

    override suspend fun clearPending() {
        // Clears only local state and sends nothing to the repository.
        local.clearPendingReferral()
    }
}
