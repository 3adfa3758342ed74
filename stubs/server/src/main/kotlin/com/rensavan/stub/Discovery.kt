// The app's backend replacement for tests and local runs: discovery — the square (nearby users by
// real distance from the position each user last reported there, filtered by gender, sport
// preference, level and radius or same city), featured routes, nearby venues, and search over
// users, venues and routes. The guest/ variants answer bare JSON to a guest token. Routes and
// venues are kept here for their areas to add to; coaches and activities are not searched (no
// coach is kept yet, and the kept activity chats have no start time).
package com.rensavan.stub

import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** RouteSummaryDto; isFavorited and favoritesCount are filled per viewer from [Discovery.routeFavorites]. */
@Serializable
data class RouteSummary(
    val id: String, val name: String, val sportType: String, val distanceM: Int, val difficulty: String, val startLat: Double,
    val startLng: Double, val city: String?, val coverUrl: String?, val favoritesCount: Int, val isFavorited: Boolean,
    val staticMapUrl: String?, val previewPath: List<List<Double>>? = null, val visibility: String = "PUBLIC",
    val featured: Boolean = false,
)

/** VenueDto. */
@Serializable
class Venue(
    val id: String, val ownerUid: String, val name: String, val sportTypes: List<String>, val intro: String?, val coverUrl: String?,
    val imageUrls: List<String>, val priceMinFen: Int, val priceMaxFen: Int, val businessHours: String?, val facilities: List<String>,
    val lat: Double, val lng: Double, val address: String, val status: String, val createdAtMillis: Long, val kind: String = "COMMERCIAL",
)

/** SquareUserDto, SquareUserListResponse, GuestSquareUserDto, GuestSquareUserListResponse. */
@Serializable class SquareUser(val userId: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val distanceM: Int?)
@Serializable class SquareUsers(val items: List<SquareUser>, val hasMore: Boolean, val me: SquareUser?)
@Serializable class GuestSquareUser(val userId: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val distanceBucket: String?)
@Serializable class GuestSquareUsers(val items: List<GuestSquareUser>, val hasMore: Boolean)

/** SearchUserDto, SearchVenueDto, SearchRouteDto, SearchHasMoreDto, SearchResponseDto. */
@Serializable class SearchUser(val userId: String, val nickname: String?, val avatarUrl: String?, val gender: String?, val distanceM: Int?)
@Serializable class SearchVenue(val venueId: String, val name: String, val address: String, val coverUrl: String?, val distanceM: Int?)
@Serializable class SearchRoute(val routeId: String, val name: String, val distanceM: Int, val featured: Boolean, val coverUrl: String?)
@Serializable
class SearchHasMore(val users: Boolean, val venues: Boolean, val coaches: Boolean, val activities: Boolean, val routes: Boolean)
@Serializable
class SearchAnswer(
    val users: List<SearchUser>, val venues: List<SearchVenue>, val coaches: List<JsonObject>, val activities: List<JsonObject>,
    val routes: List<SearchRoute>, val hasMore: SearchHasMore,
)

object Discovery {
    /** User id → (lat, lng) the user last reported on the square. */
    val positions = ConcurrentHashMap<String, Pair<Double, Double>>()
    /** Route id → route; the route routes add and change them (featured is the operator's pick). */
    val routes = ConcurrentHashMap<String, RouteSummary>()
    /** User id → ids of the routes the user has favorited. */
    val routeFavorites = ConcurrentHashMap<String, MutableSet<String>>()
    /** Venue id → venue; the venue routes add and change them. */
    val venues = ConcurrentHashMap<String, Venue>()

    /** Great-circle distance in metres. */
    fun metres(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        fun rad(d: Double) = Math.toRadians(d)
        val h = sin(rad(b.first - a.first) / 2).let { it * it } +
            cos(rad(a.first)) * cos(rad(b.first)) * sin(rad(b.second - a.second) / 2).let { it * it }
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    fun route(r: RouteSummary, viewerId: String?) = r.copy(
        favoritesCount = routeFavorites.values.count { r.id in it },
        isFavorited = viewerId != null && routeFavorites[viewerId]?.contains(r.id) == true,
    )

    fun featured(viewerId: String?) =
        routes.values.filter { it.featured && it.visibility == "PUBLIC" }.map { route(it, viewerId) }.sortedByDescending { it.favoritesCount }

    /** Approved venues within [radiusM] of [at] (all when null), nearest first. */
    fun venuesNear(at: Pair<Double, Double>, radiusM: Double?, sport: String?, priceMin: Int?, priceMax: Int?, kind: String?) =
        venues.values.asSequence().filter {
            it.status == "APPROVED" && (sport == null || sport in it.sportTypes) && (kind == null || it.kind == kind) &&
                (priceMin == null || it.priceMaxFen >= priceMin) && (priceMax == null || it.priceMinFen <= priceMax)
        }.map { it to metres(at, it.lat to it.lng) }.filter { radiusM == null || it.second <= radiusM }
            .sortedBy { it.second }.map { it.first }.toList()

    /** Users on the square for [viewer] (null for a guest) with their distance from [at], nearest first. */
    fun square(viewer: User?, at: Pair<Double, Double>?, call: ApplicationCall): List<Pair<User, Double?>> {
        val gender = call.query("gender")
        val sport = call.query("sport")
        val level = call.query("level")
        val radius = call.query("radiusKm")
        val km = radius?.toDoubleOrNull()
        return Users.byId.values.asSequence().filter { u ->
            u.id != viewer?.id && u.status == "ACTIVE" && u.nickname != null && (viewer == null || !Blocks.either(viewer.id, u.id)) &&
                (gender == null || u.gender == gender) &&
                (radius != "city" || viewer?.city == null || u.city == viewer.city) &&
                (sport == null && level == null || sportPreferences[u.id].orEmpty().any {
                    (sport == null || it.sportType == sport) && (level == null || it.skillLevel == level)
                })
        }.map { u -> u to at?.let { a -> positions[u.id]?.let { metres(a, it) } } }
            .filter { km == null || at == null || (it.second ?: Double.MAX_VALUE) <= km * 1000 }
            .sortedBy { it.second ?: Double.MAX_VALUE }.toList()
    }
}

/** One page of the list by the request's page (from 1) and pageSize; the flag tells whether more follow. */
fun <T> List<T>.page(call: ApplicationCall, defaultSize: Int = 20): Pair<List<T>, Boolean> {
    val page = call.query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: 1
    val size = call.query("pageSize")?.toIntOrNull()?.takeIf { it in 1..100 } ?: defaultSize
    return drop((page - 1) * size).take(size) to (size > 0 && this.size > page * size)
}

private fun ApplicationCall.point(): Pair<Double, Double>? {
    val lat = query("lat")?.toDoubleOrNull()
    val lng = query("lng")?.toDoubleOrNull()
    return if (lat != null && lng != null) lat to lng else null
}

private fun ApplicationCall.requirePoint() = point() ?: throw invalid("缺少位置", "lat")

/** A guest/ call: a guest token (X-Guest-Token, else Bearer); a signed-in user's token is read as that user. */
private fun ApplicationCall.guest(): User? {
    val token = request.headers["X-Guest-Token"] ?: bearer()
    return if (Tokens.claims(token)["role"]?.jsonPrimitive?.content == "user") userOfToken(token) else null
}

private fun bucket(m: Double?) = when {
    m == null -> null
    m <= 1000 -> "LE_1KM"
    m <= 3000 -> "LE_3KM"
    m <= 5000 -> "LE_5KM"
    else -> "GT_5KM"
}

fun Route.discoveryRoutes() {
    get("square/users") {
        val user = call.user()
        val at = call.point()
        at?.let { Discovery.positions[user.id] = it }
        val (items, more) = Discovery.square(user, at, call).page(call)
        call.ok(SquareUsers(
            items.map { (u, m) -> SquareUser(u.id, u.nickname, u.avatarUrl, u.gender, m?.toInt()) }, more,
            SquareUser(user.id, user.nickname, user.avatarUrl, user.gender, null),
        ))
    }
    get("guest/square/users") {
        val viewer = call.guest()
        val (items, more) = Discovery.square(viewer, call.point(), call).page(call)
        call.respond(GuestSquareUsers(items.map { (u, m) -> GuestSquareUser(u.id, u.nickname, u.avatarUrl, u.gender, bucket(m)) }, more))
    }
    get("routes/featured") { call.ok(Discovery.featured(call.user().id)) }
    get("guest/routes/featured") { call.respond(Discovery.featured(call.guest()?.id)) }
    get("venues") {
        call.user()
        val q = call.request.queryParameters
        call.ok(Discovery.venuesNear(
            call.requirePoint(), q["radius"]?.toDoubleOrNull(), call.query("sport"), q["priceMin"]?.toIntOrNull(),
            q["priceMax"]?.toIntOrNull(), call.query("kind"),
        ))
    }
    get("guest/venues") {
        call.guest()
        val q = call.request.queryParameters
        call.respond(Discovery.venuesNear(
            call.requirePoint(), q["radiusKm"]?.toDoubleOrNull()?.times(1000), call.query("sportCategory"),
            q["minPrice"]?.toIntOrNull(), q["maxPrice"]?.toIntOrNull(), call.query("sort"),
        ))
    }
    get("search") {
        val user = call.user()
        val q = call.query("q")?.trim() ?: throw invalid("请输入搜索内容", "q")
        val sport = call.query("sport")
        val type = call.query("type")
        if (type != null && type !in setOf("user", "venue", "coach", "activity", "route")) throw invalid("未知的类型: $type", "type")
        val at = call.point()
        fun hit(text: String?) = text?.contains(q, ignoreCase = true) == true
        fun dist(p: Pair<Double, Double>?) = if (at != null && p != null) Discovery.metres(at, p) else null
        // Overview: the first few of each kind; one kind: paged.
        fun <T> part(kind: String, all: () -> List<T>) =
            if (type != null && type != kind) emptyList<T>() to false else all().page(call, if (type == null) 3 else 20)

        val users = part("user") {
            Users.byId.values.filter { u ->
                u.id != user.id && u.status == "ACTIVE" && u.nickname != null && !Blocks.either(user.id, u.id) &&
                    (hit(u.nickname) || sport != null && sportPreferences[u.id].orEmpty().any { it.sportType == sport })
            }.map { u -> SearchUser(u.id, u.nickname, u.avatarUrl, u.gender, dist(Discovery.positions[u.id])?.toInt()) }
                .sortedBy { it.distanceM ?: Int.MAX_VALUE }
        }
        val venues = part("venue") {
            Discovery.venues.values.filter { it.status == "APPROVED" && (hit(it.name) || hit(it.address) || sport in it.sportTypes) }
                .map { SearchVenue(it.id, it.name, it.address, it.coverUrl, dist(it.lat to it.lng)?.toInt()) }
                .sortedBy { it.distanceM ?: Int.MAX_VALUE }
        }
        val routes = part("route") {
            Discovery.routes.values.filter { it.visibility == "PUBLIC" && (hit(it.name) || it.sportType == sport) }
                .sortedWith(compareByDescending<RouteSummary> { it.featured }.thenBy { dist(it.startLat to it.startLng) ?: 0.0 })
                .map { SearchRoute(it.id, it.name, it.distanceM, it.featured, it.coverUrl) }
        }
        call.ok(SearchAnswer(
            users.first, venues.first, emptyList(), emptyList(), routes.first,
            SearchHasMore(users.second, venues.second, false, false, routes.second),
        ))
    }
}
