// The app's backend replacement for tests and local runs: replays — a record's track as segments
// for the replay player, with every member's record of the same activity or invite beside it —
// and static map images. The map renderer is not reachable from here, so map/static answers a
// plain PNG of the asked size in a land colour.
package com.rensavan.stub

import io.ktor.http.ContentType
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** ReplayDto, ReplayMemberDto. */
@Serializable
class Replay(val recordId: String, val kind: String, val title: String?, val sessionAtMs: Long?, val sportType: String?, val members: List<ReplayMember>)
@Serializable
class ReplayMember(
    val userId: String, val recordId: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val isViewer: Boolean,
    val isOwner: Boolean, val hasTrack: Boolean, val segments: List<List<List<Double>>>, val startedAtMs: Long?, val endedAtMs: Long?,
    val distanceM: Int?, val elapsedSec: Int?, val paceSecPerKm: Int?,
)

fun Route.replayRoutes() {
    get("records/{recordId}/replay") {
        val user = call.user()
        val record = Records.visible(user.id, call.parameters["recordId"])
        val all = TrackRecords.byId.values.filter { it.kind == record.kind && it.refId == record.refId }
            .mapNotNull { runCatching { Records.visible(user.id, it.id) }.getOrNull() }.sortedBy { it.id }
        call.ok(Replay(
            record.id, record.kind, record.title, record.sessionDate, record.sportType,
            all.map { r ->
                val u = Users.byId[r.ownerId]
                val segments = TrackRecords.segments(r.trackJson, r.trackBreaks)
                ReplayMember(
                    r.ownerId, r.id, u?.nickname, u?.avatarUrl, u?.gender, r.ownerId == user.id, r.id == record.id, segments.isNotEmpty(),
                    segments, r.sessionDate, r.endedAt, r.distanceM, r.elapsedSec, r.paceSecPerKm,
                )
            },
        ))
    }
    get("map/static") {
        val w = call.query("w")?.toIntOrNull()?.coerceIn(1, 2048) ?: 400
        val h = call.query("h")?.toIntOrNull()?.coerceIn(1, 2048) ?: 300
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(0xEE, 0xEB, 0xE3); fillRect(0, 0, w, h); dispose() }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        call.respondBytes(out.toByteArray(), ContentType.Image.PNG)
    }
}
