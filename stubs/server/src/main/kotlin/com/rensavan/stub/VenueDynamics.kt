// The app's backend replacement for tests and local runs: venue dynamics — news the venue's
// operator posts on its page (text and images, reviewed APPROVED at once as messages are), read
// newest first in pages before an id, and deleted by the operator.
package com.rensavan.stub

import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** VenueDynamicDto, CreateVenueDynamicRequest. */
@Serializable
class VenueDynamic(
    val id: String, val venueId: String, val authorUid: String, val type: String, val content: String?, val imageUrls: List<String>,
    val reviewStatus: String, val isRecalled: Boolean, val createdAtMillis: Long,
)
@Serializable class VenueDynamicBody(val type: String? = null, val content: String? = null, val imageUrls: List<String> = emptyList())

/** Dynamic id → dynamic. */
val venueDynamics = ConcurrentHashMap<String, VenueDynamic>()

fun Route.venueDynamicRoutes() {
    post("venues/{venueId}/dynamics") {
        val user = call.user()
        val v = Venues.owned(user, call.parameters["venueId"])
        val b = call.body<VenueDynamicBody>()
        val type = b.type?.takeIf { it.isNotBlank() } ?: throw invalid("缺少动态类型", "type")
        val content = b.content?.trim()?.ifEmpty { null }
        if (content == null && b.imageUrls.isEmpty()) throw invalid("请填写内容或添加图片", "content")
        val d = VenueDynamic(Ids.next("vd"), v.id, user.id, type, content, b.imageUrls, "APPROVED", false, now())
        venueDynamics[d.id] = d
        call.ok(d)
    }
    get("venues/{venueId}/dynamics") {
        call.user()
        val v = Venues.get(call.parameters["venueId"])
        val before = call.query("beforeId")
        val size = call.query("pageSize")?.toIntOrNull()?.takeIf { it in 1..100 } ?: 20
        call.ok(venueDynamics.values.filter { it.venueId == v.id && (before == null || it.id < before) }.sortedByDescending { it.id }.take(size))
    }
    delete("venues/{venueId}/dynamics/{id}") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        venueDynamics[call.parameters["id"]]?.takeIf { it.venueId == v.id } ?: throw notFound("动态不存在")
        venueDynamics.remove(call.parameters["id"])
        call.okEmpty()
    }
}
