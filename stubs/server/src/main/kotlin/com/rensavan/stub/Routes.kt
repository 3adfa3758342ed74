// The app's backend replacement for tests and local runs: routes — created, changed and deleted by
// their author, listed near a point, the user's own and favourited ones, favourites, and the
// guest/ detail (bare JSON). A route's distance is computed from its path; its summary lives in
// Discovery.routes (shared with search and featured), "featured" being recomputed on every change
// as the public routes with the most favourites, newest first among equals.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap

/** CreateRouteRequest, RouteDetailDto. */
@Serializable
class RouteBody(
    val name: String? = null, val sportType: String? = null, val difficulty: String? = null, val path: List<List<Double>> = emptyList(),
    val city: String? = null, val coverUrl: String? = null, val description: String? = null, val visibility: String = "PUBLIC",
)
@Serializable
class RouteDetail(
    val id: String, val authorUid: String, val name: String, val sportType: String, val distanceM: Int, val difficulty: String,
    val path: List<List<Double>>, val city: String?, val coverUrl: String?, val description: String?, val visibility: String,
    val favoritesCount: Int, val isFavorited: Boolean, val staticMapUrl: String?, val isAuthor: Boolean, val authorNickname: String?,
    val authorAvatarUrl: String?,
)

object Routes {
    val SPORTS = setOf("RUNNING", "TRAILRUNNING", "CYCLING", "HIKING", "MOUNTAINEERING", "RIVERTRACING", "KAYAK", "PADDLEBOARD")
    private val DIFFICULTIES = setOf("EASY", "MEDIUM", "HARD")
    private const val FEATURED = 10

    /** What a route has beyond its summary. */
    class Extra(val authorUid: String, val path: List<List<Double>>, val description: String?)
    /** Route id → its author, path and description. */
    val extras = ConcurrentHashMap<String, Extra>()

    fun lengthM(path: List<List<Double>>) = path.zipWithNext { a, b -> Discovery.metres(a[0] to a[1], b[0] to b[1]) }.sum()

    /** The route as [viewer] may see it: public ones, and the viewer's own; else NOT_FOUND. */
    fun visible(id: String?, viewer: User?): RouteSummary {
        val r = id?.let { Discovery.routes[it] }
        if (r == null || r.visibility != "PUBLIC" && extras[r.id]?.authorUid != viewer?.id) throw notFound("路线不存在")
        return r
    }

    fun save(id: String, author: User, b: RouteBody): RouteDetail {
        val name = b.name?.trim()?.takeIf { it.isNotEmpty() } ?: throw invalid("请填写路线名称", "name")
        if (b.sportType !in SPORTS) throw invalid("不支持的路线运动类型", "sportType", "ROUTE_INVALID_SPORT")
        if (b.difficulty !in DIFFICULTIES) throw invalid("未知的难度", "difficulty", "ROUTE_INVALID_DIFFICULTY")
        val path = b.path.filter { it.size >= 2 }.map { it.take(2) }
        if (path.size < 2) throw invalid("路线至少需要两个点", "path", "ROUTE_PATH_TOO_SHORT")
        extras[id] = Extra(author.id, path, b.description?.trim())
        Discovery.routes[id] = RouteSummary(
            id, name, b.sportType!!, lengthM(path).toInt(), b.difficulty!!, path[0][0], path[0][1], b.city, b.coverUrl, 0, false, null,
            path.filterIndexed { i, _ -> i % (path.size / 32 + 1) == 0 }, if (b.visibility == "PRIVATE") "PRIVATE" else "PUBLIC",
        )
        rank()
        return detail(Discovery.routes.getValue(id), author)
    }

    fun rank() {
        val top = Discovery.routes.values.filter { it.visibility == "PUBLIC" }.map { Discovery.route(it, null) }
            .sortedWith(compareByDescending<RouteSummary> { it.favoritesCount }.thenByDescending { it.id })
            .take(FEATURED).map { it.id }.toSet()
        Discovery.routes.replaceAll { id, r -> r.copy(featured = id in top) }
    }

    fun detail(r: RouteSummary, viewer: User?): RouteDetail {
        val s = Discovery.route(r, viewer?.id)
        val x = extras.getValue(r.id)
        val author = Users.byId[x.authorUid]
        return RouteDetail(
            s.id, x.authorUid, s.name, s.sportType, s.distanceM, s.difficulty, x.path, s.city, s.coverUrl, x.description, s.visibility,
            s.favoritesCount, s.isFavorited, s.staticMapUrl, viewer?.id == x.authorUid, author?.nickname, author?.avatarUrl,
        )
    }

    fun own(id: String?, user: User): RouteSummary {
        val r = visible(id, user)
        if (extras[r.id]?.authorUid != user.id) throw ApiError(HttpStatusCode.Forbidden, "ROUTE_NOT_AUTHOR", "只有作者可以修改路线")
        return r
    }
}

fun Route.routeRoutes() {
    get("routes") {
        val user = call.user()
        val at = (call.query("lat")?.toDoubleOrNull() ?: throw invalid("缺少位置", "lat")) to
            (call.query("lng")?.toDoubleOrNull() ?: throw invalid("缺少位置", "lng"))
        val radius = call.query("radius")?.toDoubleOrNull()
        val sport = call.query("sport")
        val min = call.query("distMin")?.toIntOrNull()
        val max = call.query("distMax")?.toIntOrNull()
        call.ok(Discovery.routes.values.filter {
            it.visibility == "PUBLIC" && (sport == null || it.sportType == sport) && (min == null || it.distanceM >= min) &&
                (max == null || it.distanceM <= max)
        }.map { it to Discovery.metres(at, it.startLat to it.startLng) }.filter { radius == null || it.second <= radius }
            .sortedBy { it.second }.map { Discovery.route(it.first, user.id) })
    }
    get("routes/mine") {
        val user = call.user()
        call.ok(Discovery.routes.values.filter { Routes.extras[it.id]?.authorUid == user.id }.sortedByDescending { it.id }
            .map { Discovery.route(it, user.id) })
    }
    get("routes/favorites") {
        val user = call.user()
        val ids = Discovery.routeFavorites[user.id].orEmpty()
        call.ok(ids.mapNotNull { id -> runCatching { Routes.visible(id, user) }.getOrNull() }.sortedByDescending { it.id }
            .map { Discovery.route(it, user.id) })
    }
    get("routes/{id}") {
        val user = call.user()
        call.ok(Routes.detail(Routes.visible(call.parameters["id"], user), user))
    }
    get("guest/routes/{id}") {
        val viewer = call.guestViewer()
        call.respond(Routes.detail(Routes.visible(call.parameters["id"], viewer), viewer))
    }
    post("routes") {
        val user = call.user()
        call.ok(Routes.save(Ids.next("rt"), user, call.body<RouteBody>()))
    }
    put("routes/{id}") {
        val user = call.user()
        val r = Routes.own(call.parameters["id"], user)
        call.ok(Routes.save(r.id, user, call.body<RouteBody>()))
    }
    delete("routes/{id}") {
        val r = Routes.own(call.parameters["id"], call.user())
        Discovery.routes.remove(r.id)
        Routes.extras.remove(r.id)
        Discovery.routeFavorites.values.forEach { it.remove(r.id) }
        Routes.rank()
        call.okEmpty()
    }
    post("routes/{id}/favorite") {
        val user = call.user()
        val r = Routes.visible(call.parameters["id"], user)
        Discovery.routeFavorites.computeIfAbsent(user.id) { ConcurrentHashMap.newKeySet() } += r.id
        Routes.rank()
        call.okEmpty()
    }
    delete("routes/{id}/favorite") {
        val user = call.user()
        Discovery.routeFavorites[user.id]?.remove(call.parameters["id"])
        Routes.rank()
        call.okEmpty()
    }
}

/** A guest/ call's viewer: a guest token (X-Guest-Token, else Bearer) is nobody; a user's token is that user. */
private fun ApplicationCall.guestViewer(): User? {
    val token = request.headers["X-Guest-Token"] ?: bearer()
    return if (Tokens.claims(token)["role"]?.jsonPrimitive?.content == "user") userOfToken(token) else null
}
