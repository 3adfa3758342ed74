// The app's backend replacement for tests and local runs: referrals — who invited the user (by a
// user's 6-character invite code or a share link code) and claiming that invitation once.
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** ReferralPreview and ShareClaimBody. */
@Serializable class ReferralPreview(val inviterNickname: String)
@Serializable class ClaimBody(val linkCode: String? = null, val inviteCode: String? = null)

/** Share link code → sharing user id; the share routes add to it when a link is made. */
val shareLinkOwners = ConcurrentHashMap<String, String>()

private fun inviter(linkCode: String?, inviteCode: String?): User {
    if (linkCode.isNullOrBlank() && inviteCode.isNullOrBlank()) throw invalid("缺少邀请码", "inviteCode")
    return inviteCode?.takeIf { it.isNotBlank() }?.let { Users.byInviteCode(it.trim().uppercase()) }
        ?: linkCode?.let { shareLinkOwners[it]?.let(Users.byId::get) }
        ?: throw notFound("邀请码无效")
}

fun Route.referralRoutes() {
    get("referrals/preview") {
        call.user()
        val who = inviter(call.query("linkCode"), call.query("inviteCode"))
        call.ok(ReferralPreview(who.nickname ?: "嗒搭用户"))
    }
    post("shares/claim") {
        val user = call.user()
        val b = call.body<ClaimBody>()
        val who = inviter(b.linkCode, b.inviteCode)
        if (who.id == user.id) throw invalid("不能使用自己的邀请码", "inviteCode")
        synchronized(user) { if (user.referredBy == null) user.referredBy = who.id }
        call.okEmpty()
    }
}
