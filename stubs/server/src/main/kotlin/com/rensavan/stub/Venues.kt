// The app's backend replacement for tests and local runs: venues — created by a user, who becomes
// its operator (the splash's venue-mode probe), changed by that operator, read by anyone (guests:
// bare JSON), and the operator's earnings from paid venue orders. There is no reviewer here, so a
// venue is APPROVED when created, as messages are. Venues live in Discovery.venues (shared with
// the nearby list and search).
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** OperateStatusDto. */
@Serializable class OperateStatus(val isOperator: Boolean)

/** CreateVenueRequest. */
@Serializable
class VenueBody(
    val name: String? = null, val sportTypes: List<String> = emptyList(), val intro: String? = null, val coverUrl: String? = null,
    val imageUrls: List<String> = emptyList(), val priceMinFen: Int? = null, val priceMaxFen: Int? = null, val businessHours: String? = null,
    val facilities: List<String> = emptyList(), val lat: Double? = null, val lng: Double? = null, val address: String? = null,
)

/** Venue id → owner user id; the venue routes add to it when a venue is created. */
val venueOwners = ConcurrentHashMap<String, String>()

object Venues {
    fun get(id: String?): Venue = Discovery.venues[id] ?: throw notFound("场馆不存在")

    /** The venue if [user] operates it, else 403 VENUE_NOT_OWNER. */
    fun owned(user: User, id: String?): Venue =
        get(id).takeIf { it.ownerUid == user.id } ?: throw ApiError(HttpStatusCode.Forbidden, "VENUE_NOT_OWNER", "只有场馆主理人可以操作")

    /** The venue [b] describes, checked; [old] keeps its id, owner, status and creation time. */
    fun of(user: User, b: VenueBody, old: Venue?): Venue {
        fun bad(message: String, field: String): Nothing = throw invalid(message, field, "VENUE_INVALID")
        val name = b.name?.trim()?.takeIf { it.isNotEmpty() } ?: bad("请填写场馆名称", "name")
        if (b.sportTypes.isEmpty()) bad("请选择运动类型", "sportTypes")
        val min = b.priceMinFen?.takeIf { it >= 0 } ?: bad("请填写最低价格", "priceMinFen")
        val max = b.priceMaxFen?.takeIf { it >= min } ?: bad("最高价格需不低于最低价格", "priceMaxFen")
        val lat = b.lat?.takeIf { it in -90.0..90.0 } ?: bad("请选择位置", "lat")
        val lng = b.lng?.takeIf { it in -180.0..180.0 } ?: bad("请选择位置", "lng")
        val address = b.address?.trim()?.takeIf { it.isNotEmpty() } ?: bad("请填写地址", "address")
        return Venue(
            old?.id ?: Ids.next("v"), old?.ownerUid ?: user.id, name, b.sportTypes, b.intro, b.coverUrl, b.imageUrls, min, max,
            b.businessHours, b.facilities, lat, lng, address, old?.status ?: "APPROVED", old?.createdAtMillis ?: now(),
            old?.kind ?: "COMMERCIAL",
        )
    }

    /** The operator's earnings: one ledger line per paid venue order, newest first, 20 a page. */
    fun earnings(user: User, page: Int): Earnings {
        val items = VenueBooking.orders.values.filter { it.ownerUid == user.id && it.status in VenueBooking.PAID }
            .sortedByDescending { it.createdAtMillis }.map {
                LedgerItem(
                    "VENUE_ORDER", it.id, it.amountFen, it.platformFeeFen, it.amountFen - it.platformFeeFen, "PENDING", it.createdAtMillis,
                    null, it.startAtMillis, Discovery.venues[it.venueId]?.name,
                )
            }
        val today = startOfToday()
        val month = LocalDate.now(Home.zone).withDayOfMonth(1).atStartOfDay(Home.zone).toInstant().toEpochMilli()
        val summary = EarningsSummary(
            items.filter { it.settledAtMillis >= today }.sumOf { it.grossFen.toLong() }, items.count { it.settledAtMillis >= today }.toLong(),
            items.filter { it.settledAtMillis >= month }.sumOf { it.grossFen.toLong() }, items.sumOf { it.payeeAmountFen.toLong() }, 0,
        )
        return Earnings(summary, items.drop((page - 1) * 20).take(20), items.size > page * 20)
    }
}

fun Route.venueRoutes() {
    get("venues/operate/status") {
        val user = call.user()
        call.ok(OperateStatus(venueOwners.containsValue(user.id)))
    }
    get("venues/operate/earnings") {
        val user = call.user()
        call.ok(Venues.earnings(user, call.query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: 1))
    }
    post("venues") {
        val user = call.user()
        val venue = Venues.of(user, call.body<VenueBody>(), null)
        Discovery.venues[venue.id] = venue
        venueOwners[venue.id] = user.id
        call.ok(venue)
    }
    get("venues/mine") {
        val user = call.user()
        call.ok(Discovery.venues.values.filter { it.ownerUid == user.id }.sortedByDescending { it.createdAtMillis })
    }
    get("venues/{id}") {
        val user = call.user()
        call.ok(Venues.get(call.parameters["id"]).takeIf { it.status == "APPROVED" || it.ownerUid == user.id } ?: throw notFound("场馆不存在"))
    }
    put("venues/{id}") {
        val user = call.user()
        val venue = Venues.of(user, call.body<VenueBody>(), Venues.owned(user, call.parameters["id"]))
        Discovery.venues[venue.id] = venue
        call.ok(venue)
    }
    get("guest/venues/{id}") {
        call.guestReader()
        call.respond(Venues.get(call.parameters["id"]).takeIf { it.status == "APPROVED" } ?: throw notFound("场馆不存在"))
    }
}
