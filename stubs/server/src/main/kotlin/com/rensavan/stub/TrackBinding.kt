// The app's backend replacement for tests and local runs: track binding — a workout's track put on
// the user's record of an activity or of an accepted invite with a partner (one AUTO_SESSION record
// per user and target, made on the first binding; a second track needs replace), and the
// candidates a track may be bound to: those activities and invites (the activities keep no start
// time, so from/to narrow nothing). Every record (Records.kt's posts too) is kept in TrackRecords.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** TrackBindingRequest, TrackCandidateDto. */
@Serializable
class TrackBindingBody(
    val kind: String? = null, val refId: String? = null, val trackJson: String? = null, val startedAtMs: Long? = null,
    val endedAtMs: Long? = null, val elapsedSec: Int? = null, val paceSecPerKm: Int? = null, val text: String? = null,
    val imageUrls: List<String>? = null, val visibility: String? = null, val replace: Boolean = false, val distanceM: Int? = null,
    val trackBreaks: List<Int>? = null, val trackStats: JsonObject? = null,
)
@Serializable
class TrackCandidate(val kind: String, val refId: String, val recordId: String?, val title: String, val sessionAtMs: Long?, val hasTrack: Boolean)

/** SportRecordDto; the owner, bind target (kind, refId, title) and end time are kept but not sent. */
@Serializable
class SportRecord(
    val id: String, val type: String, val sportType: String?, val text: String?, val imageUrls: List<String>, val sessionDate: Long,
    val reviewStatus: String, val visibility: String, val trackJson: String?, val distanceM: Int?, val paceSecPerKm: Int?,
    val elapsedSec: Int?, val trackBreaks: List<Int>, val trackStats: JsonObject?,
    @Transient val ownerId: String = "", @Transient val kind: String = "", @Transient val refId: String = "", @Transient val title: String? = null,
    @Transient val endedAt: Long? = null,
)

object TrackRecords {
    /** Record id → record. */
    val byId = ConcurrentHashMap<String, SportRecord>()

    fun of(userId: String, kind: String, refId: String) = byId.values.firstOrNull { it.ownerId == userId && it.kind == kind && it.refId == refId }

    /** The track's points split into segments at [breaks] (the index of each segment's first point). */
    fun segments(trackJson: String?, breaks: List<Int>): List<List<List<Double>>> {
        val points = trackJson?.let { json.decodeFromString<List<List<Double>>>(it) }.orEmpty()
        return (listOf(0) + breaks.filter { it in 1 until points.size }.sorted() + points.size).zipWithNext { a, b -> points.subList(a, b) }
            .filter { it.isNotEmpty() }
    }

    /** What [user] may bind a track to: its title and sport, or null. */
    fun target(user: User, kind: String?, refId: String?): Pair<String, String?>? = when (kind) {
        "ACTIVITY" -> activities[refId]?.takeIf { user.id in it.members && it.status != "CANCELLED" }?.let { it.title to null }
        "INVITE" -> Invites.byId[refId]?.takeIf { it.status == "ACCEPTED" && user.id in setOf(it.fromId, it.toId) }?.let {
            "和${Users.byId[if (it.fromId == user.id) it.toId else it.fromId]?.nickname ?: "搭子"}的约练" to it.sportType
        }
        else -> null
    }
}

fun Route.trackBindingRoutes() {
    put("me/records/track-binding") {
        val user = call.user()
        val b = call.body<TrackBindingBody>()
        val (title, sport) = TrackRecords.target(user, b.kind, b.refId)
            ?: throw ApiError(HttpStatusCode.NotFound, "RECORD_NOT_FOUND", "无法归到这次活动 / 搭子")
        val track = b.trackJson ?: throw invalid("缺少轨迹", "trackJson")
        val started = b.startedAtMs ?: throw invalid("缺少开始时间", "startedAtMs")
        val breaks = b.trackBreaks.orEmpty()
        val segments = try {
            TrackRecords.segments(track, breaks)
        } catch (e: IllegalArgumentException) {
            throw invalid("轨迹格式有误", "trackJson")
        }
        val old = TrackRecords.of(user.id, b.kind!!, b.refId!!)
        if (old?.trackJson != null && !b.replace) throw ApiError(HttpStatusCode.Conflict, "TRACK_EXISTS", "这次运动已有轨迹，是否替换？")
        val distance = b.distanceM ?: segments.sumOf { Routes.lengthM(it) }.toInt()
        val record = SportRecord(
            old?.id ?: Ids.next("rec"), "AUTO_SESSION", sport, b.text ?: old?.text, b.imageUrls ?: old?.imageUrls.orEmpty(),
            started, "APPROVED", b.visibility ?: old?.visibility ?: "PUBLIC", track, distance, b.paceSecPerKm, b.elapsedSec, breaks,
            b.trackStats, user.id, b.kind, b.refId, title, b.endedAtMs,
        )
        TrackRecords.byId[record.id] = record
        if (old == null) Home.workouts.computeIfAbsent(user.id) { Collections.synchronizedList(mutableListOf()) } += Workout(started, distance)
        call.ok(Records.view(record))
    }
    get("me/track-candidates") {
        val user = call.user()
        val partner = call.query("partnerUid")
        val activityId = call.query("activityId")
        val refs = activities.keys.filter { partner == null && (activityId == null || it == activityId) }.map { "ACTIVITY" to it } +
            Invites.byId.values.filter { activityId == null && (partner == null || partner == it.fromId || partner == it.toId) }
                .map { "INVITE" to it.id }
        call.ok(refs.mapNotNull { (kind, id) ->
            val title = TrackRecords.target(user, kind, id)?.first ?: return@mapNotNull null
            val r = TrackRecords.of(user.id, kind, id)
            TrackCandidate(kind, id, r?.id, title, r?.sessionDate ?: (Invites.byId[id]?.plan?.scheduledAtMs), r?.trackJson != null)
        })
    }
}
