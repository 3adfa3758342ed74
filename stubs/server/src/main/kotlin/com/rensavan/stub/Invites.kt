// The app's backend replacement for tests and local runs: invites between users of the same gender
// — sent with a meetup plan (the sender needs L2 while the client config says so, one pending
// invite per pair), listed incoming or outgoing, accepted (opening the 1:1 conversation), rejected
// or cancelled; a PENDING invite past its expiry reads as EXPIRED. The other party gets
// invite:event on create, accept and reject.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** InviteDto, InviteListResponse. */
@Serializable
class InviteView(
    val id: String, val fromUserId: String, val toUserId: String, val sportType: String, val note: String?, val status: String,
    val conversationId: String?, val createdAt: Long, val expiresAt: Long, val peerNickname: String?, val peerAvatarUrl: String?,
    val scheduledAtMs: Long?, val locationKind: String, val locationText: String?, val locationLat: Double?, val locationLng: Double?,
    val routeId: String?, val routeName: String?, val venueId: String?, val venueName: String?, val venueAddress: String?,
    val slotStartAtMs: Long?, val slotEndAtMs: Long?, val payMode: String,
)
@Serializable class InviteList(val invites: List<InviteView>, val hasMore: Boolean)

class Invite(val id: String, val fromId: String, val toId: String, val sportType: String, val note: String?, val plan: Plan) {
    val createdAt = now()
    val expiresAt = createdAt + Match.ttlMs
    @Volatile var status = "PENDING"
    @Volatile var conversationId: String? = null

    fun fresh() = apply { if (status == "PENDING" && expiresAt <= now()) status = "EXPIRED" }

    fun view(viewerId: String): InviteView {
        val peer = Users.byId[if (viewerId == fromId) toId else fromId]
        val p = plan
        return InviteView(
            id, fromId, toId, sportType, note, status, conversationId, createdAt, expiresAt, peer?.nickname, peer?.avatarUrl,
            p.scheduledAtMs, p.locationKind, p.locationText, p.locationLat, p.locationLng, p.routeId, p.routeName, p.venueId,
            p.venueName, p.venueAddress, null, null, p.payMode,
        )
    }
}

object Invites {
    val byId = ConcurrentHashMap<String, Invite>()

    /** Moves a PENDING invite to [to]; [allowed] tells whether the user's side may do it. */
    fun answer(user: User, id: String?, to: String, allowed: (Invite) -> Boolean): Invite = synchronized(this) {
        val invite = byId[id]?.takeIf { user.id == it.fromId || user.id == it.toId } ?: throw notFound("邀请不存在")
        if (!allowed(invite)) throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", "无权操作该邀请")
        if (invite.fresh().status != "PENDING") throw ApiError(HttpStatusCode.Conflict, "MATCH_INVITE_STATUS_CONFLICT", "该邀请已失效")
        invite.status = to
        if (to == "ACCEPTED") invite.conversationId = Hub.open(invite.fromId, invite.toId)
        invite
    }
}

fun Route.inviteRoutes() {
    post("invites") {
        val user = call.user()
        val b = call.body<MeetBody>()
        val to = Match.peer(user, b.toUserId, "toUserId")
        val sport = b.sportType?.takeIf { it.isNotBlank() } ?: throw invalid("缺少运动类型", "sportType")
        Match.checkInitiator(user)
        if (user.gender != null && to.gender != null && user.gender != to.gender) {
            throw ApiError(HttpStatusCode.Forbidden, "MATCH_SAME_GENDER_ONLY", "异性搭子请通过申请邀约")
        }
        val plan = b.plan()
        val invite = synchronized(Invites) {
            if (Invites.byId.values.any { it.fromId == user.id && it.toId == to.id && it.fresh().status == "PENDING" }) {
                throw ApiError(HttpStatusCode.Conflict, "MATCH_INVITE_DUPLICATE", "已邀请过 TA，等待回应")
            }
            Invite(Ids.next("iv"), user.id, to.id, sport, b.note?.trim()?.ifEmpty { null }, plan).also { Invites.byId[it.id] = it }
        }
        Match.notify(to.id, "RECEIVED", user)
        call.ok(MeetCreated(invite.id, invite.status, invite.expiresAt))
    }
    get("invites") {
        val user = call.user()
        val incoming = when (call.query("direction")) {
            "incoming" -> true
            "outgoing" -> false
            else -> throw invalid("direction 需为 incoming 或 outgoing", "direction")
        }
        val status = call.query("status")
        val all = Invites.byId.values.filter { (if (incoming) it.toId else it.fromId) == user.id }.map { it.fresh() }
            .filter { status == null || it.status == status }.sortedByDescending { it.createdAt }
        val (items, more) = all.page(call)
        call.ok(InviteList(items.map { it.view(user.id) }, more))
    }
    post("invites/{id}/accept") {
        val user = call.user()
        val invite = Invites.answer(user, call.parameters["id"], "ACCEPTED") { it.toId == user.id }
        Match.notify(invite.fromId, "ACCEPTED", user)
        call.ok(MeetAction(invite.id, invite.status, invite.conversationId))
    }
    post("invites/{id}/reject") {
        val user = call.user()
        val invite = Invites.answer(user, call.parameters["id"], "REJECTED") { it.toId == user.id }
        Match.notify(invite.fromId, "REJECTED", user)
        call.ok(MeetAction(invite.id, invite.status, null))
    }
    post("invites/{id}/cancel") {
        val user = call.user()
        val invite = Invites.answer(user, call.parameters["id"], "CANCELLED") { it.fromId == user.id }
        call.ok(MeetAction(invite.id, invite.status, null))
    }
}
