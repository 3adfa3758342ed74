// The app's backend replacement for tests and local runs: safety notices — the operator's trigger
// scenes (a small data set) and which of them fire for the signed-in user now (first use, first
// 1:1 chat, night, away from the profile city), each until the user has watched or skipped it;
// and the video-view records that mark a scene seen.
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** TriggerDto, SafetyTriggersResponse, VideoViewRequest, VideoViewResponse. */
@Serializable class Trigger(val scene: String, val videoVersion: String?, val priority: Int)
@Serializable class Triggers(val triggers: List<Trigger>)
@Serializable class VideoViewBody(val videoVersion: String? = null, val status: String? = null, val triggeredScene: String? = null)
@Serializable class VideoView(val id: String, val status: String, val createdAt: Long)

object SafetyNotice {
    /** Operator data: the scenes, the video each plays (tip-only scenes have none), lowest priority first. */
    val triggers = listOf(
        Trigger("REGISTER_FIRST", "general_v1", 10), Trigger("FIRST_MEETUP", null, 20),
        Trigger("FIRST_NIGHT", null, 30), Trigger("FIRST_NEW_CITY", null, 40),
    )
    private val SCENES = triggers.map { it.scene }.toSet() + "MANUAL_REPLAY"

    /** User id → scenes the user has watched or skipped. */
    val seen = ConcurrentHashMap<String, MutableSet<String>>()
    val views = CopyOnWriteArrayList<Pair<String, VideoViewBody>>()

    fun fires(scene: String, user: User, city: String?, night: Boolean): Boolean = when (scene) {
        "FIRST_MEETUP" -> Hub.conversations.values.any { user.id in it && it.any { m -> m != user.id && m != Im.SUPPORT_ID } }
        "FIRST_NIGHT" -> night
        "FIRST_NEW_CITY" -> city != null && user.city != null && city != user.city
        else -> true
    }

    fun checkScene(raw: String?): String = raw?.takeIf { it in SCENES } ?: throw invalid("未知场景: $raw", "triggeredScene")
}

fun Route.safetyNoticeRoutes() {
    get("safety/triggers") {
        val user = call.user()
        val city = call.query("currentCity")
        val night = call.query("isNight").toBoolean()
        val seen = SafetyNotice.seen[user.id].orEmpty()
        call.ok(Triggers(SafetyNotice.triggers.filter { it.scene !in seen && SafetyNotice.fires(it.scene, user, city, night) }))
    }
    post("safety/video-view") {
        val user = call.user()
        val b = call.body<VideoViewBody>()
        if (b.videoVersion.isNullOrBlank()) throw invalid("缺少 videoVersion", "videoVersion")
        if (b.status != "WATCHED" && b.status != "SKIPPED") throw invalid("未知状态: ${b.status}", "status")
        val scene = SafetyNotice.checkScene(b.triggeredScene)
        SafetyNotice.seen.computeIfAbsent(user.id) { ConcurrentHashMap.newKeySet() } += scene
        SafetyNotice.views += user.id to b
        call.ok(VideoView(Ids.next("vv"), b.status, now()))
    }
}
