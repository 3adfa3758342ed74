// The app's backend replacement for tests and local runs: sport records — posts and GPS tracks a
// user publishes, edits, hides, pins and shows on the square, kept in TrackRecords beside the
// track-bound sessions; other users (and guests, bare JSON) read the public ones. A post's track is
// its own SOLO replay (see Replay.kt), and counts as a workout in the home weekly summary.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** CreatePostRequest. */
@Serializable
class PostBody(
    val sportType: String? = null, val text: String? = null, val imageUrls: List<String> = emptyList(), val locationText: String? = null,
    val locationLat: Double? = null, val locationLng: Double? = null, val durationMinutes: Int? = null, val visibility: String? = null,
    val category: String? = null, val inSquare: Boolean? = null, val trackJson: String? = null, val distanceM: Int? = null,
    val paceSecPerKm: Int? = null, val startedAtMs: Long? = null, val endedAtMs: Long? = null, val sourceRouteId: String? = null,
    val elapsedSec: Int? = null, val trackBreaks: List<Int>? = null, val trackStats: JsonObject? = null,
)

/** PatchRecordRequest; absent means unchanged. */
@Serializable
class RecordPatch(
    val text: String? = null, val imageUrls: List<String>? = null, val locationText: String? = null, val locationLat: Double? = null,
    val locationLng: Double? = null, val durationMinutes: Int? = null,
)

/** The SportRecordDto fields TrackRecords' SportRecord does not carry. */
@Serializable
class RecordExtras(
    var locationText: String? = null, var locationLat: Double? = null, var locationLng: Double? = null, var durationMinutes: Int? = null,
    var pinned: Boolean = false, val category: String = "NONE", var inSquare: Boolean = false, val sourceRouteId: String? = null,
)

/** VisibilityRequest, SquareRequest (PinRequest is Im's PinBody). */
@Serializable class VisibilityBody(val visibility: String? = null)
@Serializable class SquareBody(val inSquare: Boolean = false)

/** RecordListResponse, RecordAuthorDto, RecordDetailDto. */
@Serializable class RecordPage(val records: List<JsonObject>, val hasMore: Boolean)
@Serializable class RecordAuthor(val userId: String, val nickname: String?, val avatarUrl: String?)
@Serializable class RecordDetail(val record: JsonObject, val author: RecordAuthor)

object Records {
    private val VISIBILITIES = setOf("PUBLIC", "SELF_ONLY", "DRAFT")
    private const val PAGE = 20

    /** Record id → its post fields; a record without an entry has the defaults. */
    val extras = ConcurrentHashMap<String, RecordExtras>()

    fun extrasOf(id: String) = extras.computeIfAbsent(id) { RecordExtras() }

    /** The record as SportRecordDto. */
    fun view(r: SportRecord) =
        JsonObject(json.encodeToJsonElement(r).jsonObject + json.encodeToJsonElement(extras[r.id] ?: RecordExtras()).jsonObject)

    fun checkVisibility(raw: String?) = raw?.takeIf { it in VISIBILITIES } ?: throw invalid("未知的可见范围: $raw", "visibility")

    /** A post; with a track it is a GPS_TRACK record, its own SOLO replay and a workout. */
    fun create(user: User, b: PostBody): SportRecord {
        val track = b.trackJson?.also {
            try { TrackRecords.segments(it, emptyList()) } catch (e: IllegalArgumentException) { throw invalid("轨迹格式有误", "trackJson") }
        }
        val text = b.text?.trim()?.ifEmpty { null }
        if (text == null && b.imageUrls.isEmpty() && track == null) throw invalid("请填写内容或添加图片", "text")
        val at = b.startedAtMs ?: now()
        val id = Ids.next("rec")
        val r = SportRecord(
            id, if (track != null) "GPS_TRACK" else "MANUAL_POST", b.sportType, text, b.imageUrls, at, "APPROVED",
            b.visibility?.let(::checkVisibility) ?: "PUBLIC", track, b.distanceM, b.paceSecPerKm, b.elapsedSec, b.trackBreaks.orEmpty(),
            b.trackStats, user.id, "SOLO", id, null, b.endedAtMs,
        )
        extras[id] = RecordExtras(
            b.locationText, b.locationLat, b.locationLng, b.durationMinutes, false, b.category ?: "NONE", b.inSquare ?: false, b.sourceRouteId,
        )
        TrackRecords.byId[id] = r
        if (track != null) Home.workouts.computeIfAbsent(user.id) { Collections.synchronizedList(mutableListOf()) } += Workout(at, b.distanceM)
        return r
    }

    /** Removes the record and the workout its track counted as. */
    fun delete(r: SportRecord) {
        TrackRecords.byId.remove(r.id)
        extras.remove(r.id)
        if (r.trackJson != null) Home.workouts[r.ownerId]?.let { w ->
            synchronized(w) { w.firstOrNull { it.startedAt == r.sessionDate && it.distanceM == r.distanceM }?.let(w::remove) }
        }
    }

    private fun missing() = ApiError(HttpStatusCode.NotFound, "RECORD_NOT_FOUND", "记录不存在或已删除")

    /** The signed-in user's own record. */
    fun own(user: User, id: String?) = TrackRecords.byId[id]?.takeIf { it.ownerId == user.id } ?: throw missing()

    /** A record [viewerId] may read: the owner reads any, others the public ones. */
    fun visible(viewerId: String?, id: String?) =
        TrackRecords.byId[id]?.takeIf { it.ownerId == viewerId || it.visibility == "PUBLIC" && it.reviewStatus == "APPROVED" } ?: throw missing()

    /** Pinned first, then newest; the cursor is the count already read. */
    fun page(all: List<SportRecord>, cursor: String?): RecordPage {
        val from = cursor?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val sorted = all.sortedWith(
            compareByDescending<SportRecord> { extras[it.id]?.pinned == true }.thenByDescending { it.sessionDate }.thenByDescending { it.id },
        )
        return RecordPage(sorted.drop(from).take(PAGE).map(::view), sorted.size > from + PAGE)
    }

    /** A user's public records; "square" keeps those on the square, another value is a sport type. */
    fun public(ownerId: String, scope: String?) = TrackRecords.byId.values.filter {
        it.ownerId == ownerId && it.visibility == "PUBLIC" && it.reviewStatus == "APPROVED" &&
            (scope == null || (if (scope == "square") extras[it.id]?.inSquare == true else it.sportType == scope))
    }

    fun detail(r: SportRecord) = Users.byId[r.ownerId].let { RecordDetail(view(r), RecordAuthor(r.ownerId, it?.nickname, it?.avatarUrl)) }
}

/** The record with its text, images or visibility changed (SportRecord is immutable), stored in its place. */
private fun SportRecord.edited(text: String? = this.text, imageUrls: List<String> = this.imageUrls, visibility: String = this.visibility) =
    SportRecord(
        id, type, sportType, text, imageUrls, sessionDate, reviewStatus, visibility, trackJson, distanceM, paceSecPerKm, elapsedSec,
        trackBreaks, trackStats, ownerId, kind, refId, title, endedAt,
    ).also { TrackRecords.byId[id] = it }

/** A guest/ read: any token this server signed (guest, or a signed-in user's); the user id, if a user's. */
fun ApplicationCall.guestReader(): String? {
    val claims = Tokens.claims(request.headers["X-Guest-Token"] ?: bearer())
    return if (claims["role"]?.jsonPrimitive?.content == "user") claims["sub"]?.jsonPrimitive?.content else null
}

fun Route.recordRoutes() {
    get("me/records") {
        val user = call.user()
        val type = when (call.query("filter")) { "post" -> "MANUAL_POST"; "session" -> "AUTO_SESSION"; else -> null }
        val mine = TrackRecords.byId.values.filter { it.ownerId == user.id && (type == null || it.type == type) }
        call.ok(Records.page(mine, call.query("cursor")))
    }
    post("me/posts") { call.ok(Records.view(Records.create(call.user(), call.body<PostBody>()))) }
    patch("me/records/{id}") {
        var r = Records.own(call.user(), call.parameters["id"])
        val b = call.body<RecordPatch>()
        if (b.text != null || b.imageUrls != null) {
            r = r.edited(if (b.text != null) b.text.trim().ifEmpty { null } else r.text, b.imageUrls ?: r.imageUrls)
        }
        Records.extrasOf(r.id).apply {
            b.locationText?.let { locationText = it }
            b.locationLat?.let { locationLat = it }
            b.locationLng?.let { locationLng = it }
            b.durationMinutes?.let { durationMinutes = it }
        }
        call.ok(Records.view(r))
    }
    delete("me/records/{id}") {
        Records.delete(Records.own(call.user(), call.parameters["id"]))
        call.okEmpty()
    }
    post("me/records/{id}/visibility") {
        val r = Records.own(call.user(), call.parameters["id"])
        val visibility = Records.checkVisibility(call.body<VisibilityBody>().visibility)
        call.ok(Records.view(r.edited(visibility = visibility)))
    }
    post("me/records/{id}/pin") {
        val r = Records.own(call.user(), call.parameters["id"])
        Records.extrasOf(r.id).pinned = call.body<PinBody>().pinned
        call.ok(Records.view(r))
    }
    post("me/records/{id}/square") {
        val r = Records.own(call.user(), call.parameters["id"])
        Records.extrasOf(r.id).inSquare = call.body<SquareBody>().inSquare
        call.ok(Records.view(r))
    }
    get("users/{userId}/records") {
        call.user()
        call.ok(Records.page(Records.public(call.parameters["userId"]!!, call.query("scope")), call.query("cursor")))
    }
    get("records/{id}") {
        call.ok(Records.detail(Records.visible(call.user().id, call.parameters["id"])))
    }
    get("guest/users/{uid}/records") {
        call.guestReader()
        call.respond(Records.page(Records.public(call.parameters["uid"]!!, call.query("sport")), call.query("before")))
    }
    get("guest/records/{id}") {
        call.respond(Records.detail(Records.visible(call.guestReader(), call.parameters["id"])))
    }
}
