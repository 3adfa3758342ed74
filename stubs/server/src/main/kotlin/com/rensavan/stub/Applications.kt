// The app's backend replacement for tests and local runs: applications — a man asks a woman to
// meet, with a suggested text (product copy, a small data set) or his own note and a meetup plan
// (L2 while the client config says so, SB_STUB_APPLY_DAILY_LIMIT a day, one open application per
// pair); she reads his summary and accepts (opening the 1:1 conversation) or rejects, and he gets
// invite:event. A PENDING application past its expiry reads as EXPIRED.
// SB_STUB_CROSS_GENDER_MATCH=false answers FEATURE_DISABLED.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** SuggestedTextDto, SuggestedTextsResponse. */
@Serializable class SuggestedText(val id: String, val content: String)
@Serializable class SuggestedTexts(val texts: List<SuggestedText>)

/** ApplicationDto, ApplicationListResponse. */
@Serializable
class ApplicationView(
    val id: String, val maleUid: String, val femaleUid: String, val status: String, val suggestedTextId: String?, val note: String?,
    val conversationId: String?, val createdAt: Long, val expiresAt: Long, val maleNickname: String?, val femaleNickname: String?,
    val maleAvatarUrl: String?, val femaleAvatarUrl: String?, val scheduledAtMs: Long?, val locationKind: String,
    val locationText: String?, val locationLat: Double?, val locationLng: Double?, val routeId: String?, val routeName: String?,
    val venueId: String?, val venueName: String?, val venueAddress: String?, val slotStartAtMs: Long?, val slotEndAtMs: Long?,
    val payMode: String,
)
@Serializable class ApplicationList(val applications: List<ApplicationView>, val hasMore: Boolean)

/** ApplicantSummaryDto. */
@Serializable
class ApplicantSummary(
    val applicantUid: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val city: String?,
    val verifyLevel: String, val sportPreferences: List<SportPreference>, val profileCompleteness: Int, val accountAgeDays: Int,
    val lastActiveAt: Long?,
)

/** Product copy: the notes a man can pick instead of writing his own. */
val suggestedTexts = listOf(
    SuggestedText("st1", "看到你也喜欢这项运动，有空一起练练吗？"),
    SuggestedText("st2", "我们水平差不多，想约你一起运动一次，互相做个搭子。"),
    SuggestedText("st3", "附近有合适的场地，周末方便的话一起去吧。"),
    SuggestedText("st4", "一个人总坚持不下来，想找个伙伴互相督促。"),
)

class MeetApplication(val id: String, val maleId: String, val femaleId: String, val suggestedTextId: String?, val note: String?, val plan: Plan) {
    val createdAt = now()
    val expiresAt = createdAt + Match.ttlMs
    @Volatile var status = "PENDING"
    @Volatile var conversationId: String? = null

    fun fresh() = apply { if (status == "PENDING" && expiresAt <= now()) status = "EXPIRED" }

    fun view(): ApplicationView {
        val m = Users.byId[maleId]
        val f = Users.byId[femaleId]
        val p = plan
        return ApplicationView(
            id, maleId, femaleId, status, suggestedTextId, note, conversationId, createdAt, expiresAt, m?.nickname, f?.nickname,
            m?.avatarUrl, f?.avatarUrl, p.scheduledAtMs, p.locationKind, p.locationText, p.locationLat, p.locationLng, p.routeId,
            p.routeName, p.venueId, p.venueName, p.venueAddress, null, null, p.payMode,
        )
    }
}

object Applications {
    private val dailyLimit = setting("SB_STUB_APPLY_DAILY_LIMIT", "5").toInt()
    val byId = ConcurrentHashMap<String, MeetApplication>()

    fun create(male: User, female: User, b: MeetBody, plan: Plan): MeetApplication = synchronized(this) {
        val open = setOf("PENDING", "ACCEPTED", "ACTIVE")
        if (byId.values.any { it.maleId == male.id && it.femaleId == female.id && it.fresh().status in open }) {
            throw ApiError(HttpStatusCode.Conflict, "MATCH_APPLY_DUPLICATE", "已发送过邀请，等待对方回应")
        }
        if (byId.values.count { it.maleId == male.id && it.createdAt >= startOfToday() } >= dailyLimit) {
            val wait = ((startOfToday() + 86_400_000 - now()) / 1000).toInt() + 1
            throw ApiError(
                HttpStatusCode.TooManyRequests, "MATCH_APPLY_LIMIT", "今日邀请已达上限", retryAfter = wait,
                extra = mapOf("retryAfter" to wait.toString()),
            )
        }
        MeetApplication(Ids.next("ap"), male.id, female.id, b.suggestedTextId, b.note?.trim()?.ifEmpty { null }, plan)
            .also { byId[it.id] = it }
    }

    /** The woman moves her PENDING application to [to]. */
    fun answer(user: User, id: String?, to: String): MeetApplication = synchronized(this) {
        val a = byId[id]?.takeIf { it.femaleId == user.id } ?: throw notFound("申请不存在")
        if (a.fresh().status != "PENDING") throw ApiError(HttpStatusCode.Conflict, "MATCH_APPLY_STATUS_CONFLICT", "该申请已失效")
        a.status = to
        if (to == "ACCEPTED") a.conversationId = Hub.open(a.maleId, a.femaleId)
        a
    }
}

fun Route.applicationRoutes() {
    post("applications") {
        val user = call.user()
        val b = call.body<MeetBody>()
        if (!Match.crossGender) throw ApiError(HttpStatusCode.Forbidden, "FEATURE_DISABLED", "异性匹配即将开放")
        val female = Match.peer(user, b.femaleUid, "femaleUid")
        if (user.gender != "MALE" || female.gender != "FEMALE") throw invalid("申请由男生向女生发起", "femaleUid")
        Match.checkInitiator(user)
        if (b.suggestedTextId != null && suggestedTexts.none { it.id == b.suggestedTextId }) throw invalid("推荐文案不存在", "suggestedTextId")
        val application = Applications.create(user, female, b, b.plan())
        Match.notify(female.id, "RECEIVED", user)
        call.ok(MeetCreated(application.id, application.status, application.expiresAt))
    }
    get("applications") {
        val user = call.user()
        val role = call.query("role")
        if (role != null && role != "sent" && role != "received") throw invalid("role 需为 sent 或 received", "role")
        val status = call.query("status")
        val all = Applications.byId.values
            .filter { role != "received" && it.maleId == user.id || role != "sent" && it.femaleId == user.id }.map { it.fresh() }
            .filter { status == null || it.status == status }.sortedByDescending { it.createdAt }
        val (items, more) = all.page(call)
        call.ok(ApplicationList(items.map { it.view() }, more))
    }
    post("applications/{id}/accept") {
        val user = call.user()
        val a = Applications.answer(user, call.parameters["id"], "ACCEPTED")
        Match.notify(a.maleId, "ACCEPTED", user)
        call.ok(MeetAction(a.id, a.status, a.conversationId))
    }
    post("applications/{id}/reject") {
        val user = call.user()
        val a = Applications.answer(user, call.parameters["id"], "REJECTED")
        Match.notify(a.maleId, "REJECTED", user)
        call.ok(MeetAction(a.id, a.status, null))
    }
    get("suggested-texts") {
        call.user()
        call.ok(SuggestedTexts(suggestedTexts))
    }
    get("applications/{id}/applicant-summary") {
        val user = call.user()
        val a = Applications.byId[call.parameters["id"]]?.takeIf { user.id == it.femaleId || user.id == it.maleId } ?: throw notFound("申请不存在")
        val m = Users.byId[a.maleId] ?: throw notFound("用户不存在")
        val prefs = sportPreferences[m.id].orEmpty()
        val filled = listOf(m.nickname, m.avatarUrl, m.gender, m.city, m.coverUrl).count { it != null } + (if (prefs.isEmpty()) 0 else 1)
        call.ok(ApplicantSummary(
            m.id, m.nickname, m.avatarUrl, m.gender, m.city, m.verifyLevel, prefs, filled * 100 / 6,
            ((now() - m.createdAt) / 86_400_000).toInt(), m.lastLoginAt,
        ))
    }
}
