// The app's backend replacement for tests and local runs: matching — the user's sport preferences
// (sport type + skill level, read and replaced as a whole), recall of candidates among the users
// with a preference for the sport (scored by level distance, same city and same university;
// SB_STUB_CROSS_GENDER_MATCH=false serves same-gender matching only), other users' public
// profiles, and what invites and applications share: the meetup plan, the initiator check and
// the invite:event frame.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/** SportPreferenceDto, SportPreferencesResponse, SportPreferencesPutRequest. */
@Serializable class SportPreference(val sportType: String, val skillLevel: String)
@Serializable class SportPreferences(val preferences: List<SportPreference> = emptyList())

/** User id → sport preferences. */
val sportPreferences = ConcurrentHashMap<String, List<SportPreference>>()

private val SKILL_LEVELS = listOf("BEGINNER", "INTERMEDIATE", "ADVANCED")

/** RecallRequest, CandidateDto, RecallResponse. */
@Serializable
class RecallBody(val sportType: String? = null, val skillLevel: String? = null, val targetGender: String? = null, val page: Int = 1, val pageSize: Int = 20)
@Serializable
class Candidate(
    val userId: String, val nickname: String?, val city: String, val skillLevel: String, val lastActiveAt: Long, val matchScore: Double,
    val gender: String, val verifyLevel: String, val avatarUrl: String?, val isStudent: Boolean, val universityName: String?,
    val sameUniversity: Boolean,
)
@Serializable class Candidates(val candidates: List<Candidate>, val hasMore: Boolean)

/** PublicProfileDto. */
@Serializable
class PublicProfile(
    val userId: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val city: String?, val verifyLevel: String,
    val sportPreferences: List<SportPreference>, val lastActiveAt: Long, val coverUrl: String?, val isStudent: Boolean,
    val universityName: String?,
)

/** CreateInviteRequest and CreateApplicationRequest: the parties, the note and the meetup plan fields. */
@Serializable
class MeetBody(
    val toUserId: String? = null, val sportType: String? = null, val femaleUid: String? = null, val suggestedTextId: String? = null,
    val note: String? = null, val scheduledAtMs: Long? = null, val locationKind: String? = null, val locationText: String? = null,
    val locationLat: Double? = null, val locationLng: Double? = null, val routeId: String? = null, val venueId: String? = null,
    val venueOrderId: String? = null, val payMode: String? = null,
) {
    /** The plan, checked: a place needs its text, route or venue; a pay mode only goes with a venue. */
    fun plan(): Plan {
        fun bad(message: String): Nothing = throw invalid(message, "locationKind", "INVITE_PLAN_INVALID")
        val kind = locationKind ?: "NONE"
        val pay = payMode ?: "NONE"
        if (scheduledAtMs != null && scheduledAtMs <= now()) bad("约定时间需晚于现在")
        if (pay !in setOf("NONE", "HOST", "AA") || pay != "NONE" && kind != "VENUE") bad("付款方式有误")
        return when (kind) {
            "NONE" -> Plan(scheduledAtMs)
            "POINT" -> Plan(scheduledAtMs, kind, locationText?.trim()?.ifEmpty { null } ?: bad("请填写地点"), locationLat, locationLng)
            "ROUTE" -> Discovery.routes[routeId]?.let { Plan(scheduledAtMs, kind, routeId = it.id, routeName = it.name) } ?: bad("路线不存在")
            "VENUE" -> {
                // Venue orders are not kept by this server, so an order-sourced venue cannot be found.
                if (venueOrderId != null) bad("场馆订单不存在")
                val v = Discovery.venues[venueId]?.takeIf { it.status == "APPROVED" } ?: bad("场馆不存在")
                Plan(scheduledAtMs, kind, venueId = v.id, venueName = v.name, venueAddress = v.address, payMode = pay)
            }
            else -> bad("未知的地点类型: $kind")
        }
    }
}

/** CreateInviteResponse / ApplicationResponse, InviteActionResponse / ApplicationActionResponse. */
@Serializable class MeetCreated(val id: String, val status: String, val expiresAt: Long)
@Serializable class MeetAction(val id: String, val status: String, val conversationId: String?)

/** A checked meetup plan with the names of its route or venue. */
class Plan(
    val scheduledAtMs: Long?, val locationKind: String = "NONE", val locationText: String? = null, val locationLat: Double? = null,
    val locationLng: Double? = null, val routeId: String? = null, val routeName: String? = null, val venueId: String? = null,
    val venueName: String? = null, val venueAddress: String? = null, val payMode: String = "NONE",
)

object Match {
    val crossGender = setting("SB_STUB_CROSS_GENDER_MATCH", "true").toBoolean()
    /** How long an invite or application waits for its answer. */
    val ttlMs = setting("SB_STUB_INVITE_TTL_HOURS", "24").toLong() * 3_600_000

    /** The initiator needs L2 while the client config says so. */
    fun checkInitiator(user: User) {
        if (AppSettings.inviteRequireL2 && user.verifyLevel < "L2") {
            throw ApiError(HttpStatusCode.Forbidden, "MATCH_L2_REQUIRED", "完成实名认证后可发起邀约")
        }
    }

    /** The other party of an invite or application: an existing user, not the user, not blocked either way. */
    fun peer(me: User, id: String?, field: String): User {
        val other = Users.byId[id?.trim()] ?: throw notFound("用户不存在")
        if (other.id == me.id) throw invalid("不能邀约自己", field)
        if (Blocks.either(me.id, other.id)) throw ApiError(HttpStatusCode.Forbidden, "IM_BLOCKED", "你和对方已不能互动")
        return other
    }

    /** invite:event (the badge refresh) to [toUserId]. */
    suspend fun notify(toUserId: String, kind: String, from: User) =
        Hub.sendTo(toUserId, "invite:event", buildJsonObject { put("kind", kind); put("fromNickname", from.nickname) })
}

/** Candidates for [me]: users with a preference for the sport, best score first, then most recently active. */
private fun recall(me: User, b: RecallBody): List<Candidate> {
    val level = SKILL_LEVELS.indexOf(b.skillLevel)
    if (b.sportType.isNullOrBlank()) throw invalid("缺少运动类型", "sportType")
    if (level < 0) throw invalid("未知的技能等级: ${b.skillLevel}", "skillLevel")
    val target = b.targetGender ?: "ANY"
    if (target !in setOf("SAME", "OPPOSITE", "ANY")) throw invalid("未知的性别选项: $target", "targetGender")
    if (target != "SAME" && !Match.crossGender) throw ApiError(HttpStatusCode.Forbidden, "MATCH_SAME_GENDER_ONLY", "异性匹配即将开放")
    if (target != "ANY" && me.gender == null) throw ApiError(HttpStatusCode.Forbidden, "PROFILE_INCOMPLETE", "请先完善资料")
    return Users.byId.values.mapNotNull { u ->
        val pref = sportPreferences[u.id].orEmpty().firstOrNull { it.sportType == b.sportType } ?: return@mapNotNull null
        val gender = u.gender ?: return@mapNotNull null
        val city = u.city ?: return@mapNotNull null
        val fits = u.id != me.id && u.status == "ACTIVE" && u.nickname != null && !Blocks.either(me.id, u.id) &&
            (target == "ANY" || (gender == me.gender) == (target == "SAME"))
        if (!fits) return@mapNotNull null
        val sameUniversity = me.isStudent && u.isStudent && me.universityName != null && me.universityName == u.universityName
        val score = 0.6 * (1 - abs(SKILL_LEVELS.indexOf(pref.skillLevel) - level) / 2.0) +
            (if (city == me.city) 0.25 else 0.0) + (if (sameUniversity) 0.15 else 0.0)
        Candidate(
            u.id, u.nickname, city, pref.skillLevel, u.lastLoginAt, Math.round(score * 100) / 100.0, gender, u.verifyLevel,
            u.avatarUrl, u.isStudent, u.universityName, sameUniversity,
        )
    }.sortedWith(compareByDescending<Candidate> { it.matchScore }.thenByDescending { it.lastActiveAt })
}

fun Route.matchRoutes() {
    get("me/sport-preferences") { call.ok(SportPreferences(sportPreferences[call.user().id].orEmpty())) }
    put("me/sport-preferences") {
        val user = call.user()
        val prefs = call.body<SportPreferences>().preferences
        prefs.forEach {
            if (it.sportType.isBlank()) throw invalid("缺少运动类型", "sportType")
            if (it.skillLevel !in SKILL_LEVELS) throw invalid("未知的技能等级: ${it.skillLevel}", "skillLevel")
        }
        sportPreferences[user.id] = prefs
        call.ok(SportPreferences(prefs))
    }
    post("match/recall") {
        val user = call.user()
        val b = call.body<RecallBody>()
        val all = recall(user, b)
        if (all.isEmpty()) throw ApiError(HttpStatusCode.NotFound, "MATCH_NO_CANDIDATE", "今天该运动暂无活跃搭子")
        val page = b.page.coerceAtLeast(1)
        val size = b.pageSize.coerceIn(1, 100)
        call.ok(Candidates(all.drop((page - 1) * size).take(size), all.size > page * size))
    }
    get("users/{id}/profile") {
        call.user()
        val u = Users.byId[call.parameters["id"]] ?: throw notFound("用户不存在")
        call.ok(PublicProfile(
            u.id, u.nickname, u.avatarUrl, u.gender, u.city, u.verifyLevel, sportPreferences[u.id].orEmpty(), u.lastLoginAt, u.coverUrl,
            u.isStudent, u.universityName,
        ))
    }
}
