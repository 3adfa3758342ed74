// The app's backend replacement for tests and local runs: venue booking — the operator's courts,
// price rules (by weekday/weekend and hour, optionally per court) and closed slots; the booking
// grid computed from them, the venue's opening hours and its orders (a slot is HELD while its
// order waits for payment, BOOKED once paid; see Payments, which nothing here marks paid);
// orders, cancellation with the refund rule, the operator's order inbox and check-in.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** VenueCourtDto, AddCourtRequest / UpdateCourtRequest. */
@Serializable
class VenueCourt(val id: String, var name: String, val sortOrder: Int, var enabled: Boolean, @Transient val venueId: String = "")
@Serializable class VenueCourtBody(val name: String? = null, val enabled: Boolean? = null)

/** PriceRuleDto, ReplaceRulesRequest, ReplaceRulesResponse. */
@Serializable class VenuePriceRule(val dayKind: String, val startHour: Int, val endHour: Int, val priceFen: Int, val courtId: String? = null)
@Serializable class VenueRulesBody(val rules: List<VenuePriceRule> = emptyList())
@Serializable class VenueRulesReplaced(val rules: List<VenuePriceRule>, val generated: Int)

/** GridCourtDto, GridSlotDto, GridDto, GridDayDto, GridDaysResponseDto, SlotIdsRequest, MutateSlotsResponse. */
@Serializable class VenueGridCourt(val id: String, val name: String)
@Serializable class VenueGridSlot(val id: String, val courtId: String, val startAtMillis: Long, val priceFen: Int, val status: String)
@Serializable class VenueGrid(val courts: List<VenueGridCourt>, val slots: List<VenueGridSlot>)
@Serializable class VenueGridDay(val date: String, val bookableCount: Int, val minPriceFen: Int?)
@Serializable class VenueGridDays(val days: List<VenueGridDay>, val refundFullHours: Int, val refundPartialPct: Int)
@Serializable class VenueSlotIds(val slotIds: List<String> = emptyList())
@Serializable class VenueSlotsChanged(val changed: Int)

/** VenueOrderDto, VenueOrderItemDto, PlaceVenueOrderRequest, PlaceVenueOrderResponse, VenueCheckinRequest. */
@Serializable class VenueOrderItem(val courtName: String, val startAtMillis: Long, val endAtMillis: Long, val priceFen: Int)
@Serializable
class VenueOrder(
    val id: String, val slotId: String?, val venueId: String, val buyerUid: String, val ownerUid: String, val amountFen: Int,
    val platformFeeFen: Int, var status: String, var refundAmountFen: Int?, val payRef: String?, val startAtMillis: Long,
    val endAtMillis: Long, val createdAtMillis: Long, var checkinAtMillis: Long?, var checkinMethod: String?, val items: List<VenueOrderItem>,
    @Transient val slotIds: List<String> = emptyList(),
)
@Serializable class VenueOrderBody(val venueId: String? = null, val slotIds: List<String> = emptyList())
@Serializable class PlacedVenueOrder(val order: VenueOrder, val prepay: Prepay?)
@Serializable class VenueCheckinBody(val method: String? = null)

object VenueBooking {
    val refundFullHours = setting("SB_STUB_VENUE_REFUND_FULL_HOURS", "24").toInt()
    val refundPartialPct = setting("SB_STUB_VENUE_REFUND_PARTIAL_PCT", "50").toInt()
    private val feePercent = setting("SB_STUB_VENUE_FEE_PERCENT", "10").toInt()
    /** How many days ahead, today first, the grid offers. */
    private val gridDays = setting("SB_STUB_VENUE_GRID_DAYS", "7").toLong()
    private const val HOUR_MS = 3_600_000L
    private val HOURS = Regex("""(\d{1,2}):\d{2}\s*[-~–—至到]\s*(\d{1,2}):\d{2}""")
    val PAID = setOf("PAID", "COMPLETED", "SETTLED")

    /** Court id → court. */
    val courts = ConcurrentHashMap<String, VenueCourt>()
    /** Venue id → its price rules. */
    val rules = ConcurrentHashMap<String, List<VenuePriceRule>>()
    /** Ids of the slots the operator closed. */
    val closed: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Order id → order. */
    val orders = ConcurrentHashMap<String, VenueOrder>()

    fun courtsOf(venueId: String) = courts.values.filter { it.venueId == venueId }.sortedBy { it.sortOrder }

    /** The hours the venue opens, from businessHours like "09:00-22:00"; all day when it says nothing readable. */
    private fun openHours(v: Venue): IntRange {
        val m = v.businessHours?.let { HOURS.find(it) } ?: return 0..23
        val (from, to) = m.destructured
        return if (to.toInt() > from.toInt()) from.toInt() until minOf(to.toInt(), 24) else 0..23
    }

    /** Every slot of the venue on [date]: each enabled court × each open hour a rule prices (a court's own rule first). */
    fun slots(v: Venue, date: LocalDate): List<VenueGridSlot> {
        val kind = if (date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY) "WEEKEND" else "WEEKDAY"
        val dayRules = rules[v.id].orEmpty().filter { it.dayKind == kind }
        val taken = orders.values.filter { it.venueId == v.id && (it.status == "CREATED" || it.status in PAID) }
            .flatMap { o -> o.slotIds.map { it to if (o.status == "CREATED") "HELD" else "BOOKED" } }.toMap()
        return courtsOf(v.id).filter { it.enabled }.flatMap { c ->
            openHours(v).mapNotNull { h ->
                val rule = dayRules.filter { h in it.startHour until it.endHour && (it.courtId == null || it.courtId == c.id) }
                    .minByOrNull { if (it.courtId == null) 1 else 0 } ?: return@mapNotNull null
                val start = date.atTime(h, 0).atZone(Home.zone).toInstant().toEpochMilli()
                val id = "${c.id}_$start"
                VenueGridSlot(id, c.id, start, rule.priceFen, taken[id] ?: if (id in closed) "CLOSED" else "OPEN")
            }
        }
    }

    fun dates(): List<LocalDate> = LocalDate.now(Home.zone).let { today -> (0 until gridDays).map { today.plusDays(it) } }

    /** The venue's slot of id "courtId_startMillis", as the grid shows it now. */
    fun slot(v: Venue, id: String): VenueGridSlot? {
        val start = id.substringAfterLast('_').toLongOrNull() ?: return null
        return slots(v, Instant.ofEpochMilli(start).atZone(Home.zone).toLocalDate()).firstOrNull { it.id == id }
    }

    fun bookable(s: VenueGridSlot) = s.status == "OPEN" && s.startAtMillis > now()

    fun checkRules(venueId: String, rules: List<VenuePriceRule>) {
        rules.forEach {
            val ok = it.dayKind in setOf("WEEKDAY", "WEEKEND") && it.startHour in 0..23 && it.endHour in it.startHour + 1..24 &&
                it.priceFen >= 0 && (it.courtId == null || courts[it.courtId]?.venueId == venueId)
            if (!ok) throw invalid("价格规则有误", "rules", "VENUE_RULE_INVALID")
        }
    }

    /** Orders open slots of one venue; they are HELD until the order is paid or cancelled. */
    fun place(user: User, b: VenueOrderBody): PlacedVenueOrder = synchronized(this) {
        val v = Venues.get(b.venueId).takeIf { it.status == "APPROVED" } ?: throw notFound("场馆不存在")
        if (b.slotIds.isEmpty()) throw invalid("请选择场次", "slotIds")
        val slots = b.slotIds.distinct().map {
            slot(v, it) ?: throw ApiError(HttpStatusCode.NotFound, "VENUE_SLOT_NOT_FOUND", "场次不存在", "slotIds")
        }.sortedBy { it.startAtMillis }
        if (!slots.all(::bookable)) throw ApiError(HttpStatusCode.Conflict, "VENUE_SLOT_TAKEN", "所选场次已被订走", "slotIds")
        val items = slots.map { VenueOrderItem(courts[it.courtId]!!.name, it.startAtMillis, it.startAtMillis + HOUR_MS, it.priceFen) }
        val amount = items.sumOf { it.priceFen }
        val order = VenueOrder(
            Ids.next("vo"), slots.singleOrNull()?.id, v.id, user.id, v.ownerUid, amount, amount * feePercent / 100, "CREATED", null, null,
            items.first().startAtMillis, items.maxOf { it.endAtMillis }, now(), null, null, items, slots.map { it.id },
        )
        orders[order.id] = order
        PlacedVenueOrder(order, Payments.open(user.id, "VENUE_ORDER", order.id, amount))
    }

    /** An unpaid order is cancelled; a paid one is refunded in full until refundFullHours before start, partly after. */
    fun cancel(user: User, id: String?): VenueOrder = synchronized(this) {
        val o = orders[id]?.takeIf { it.buyerUid == user.id } ?: throw missing()
        when (o.status) {
            "CREATED" -> o.status = "CANCELLED"
            "PAID" -> {
                if (now() >= o.startAtMillis) throw ApiError(HttpStatusCode.Conflict, "VENUE_REFUND_TOO_LATE", "场次已开始，无法退款")
                val full = now() <= o.startAtMillis - refundFullHours * HOUR_MS
                o.refundAmountFen = if (full) o.amountFen else o.amountFen * refundPartialPct / 100
                o.status = "REFUNDED"
            }
            else -> throw conflict("当前订单状态不可取消")
        }
        o
    }

    fun missing() = ApiError(HttpStatusCode.NotFound, "VENUE_ORDER_NOT_FOUND", "订单不存在")

    fun conflict(message: String) = ApiError(HttpStatusCode.Conflict, "VENUE_ORDER_STATUS_CONFLICT", message)
}

fun Route.venueBookingRoutes() {
    get("venues/{venueId}/grid/days") {
        call.user()
        val v = Venues.get(call.parameters["venueId"])
        val days = VenueBooking.dates().map { d ->
            val open = VenueBooking.slots(v, d).filter(VenueBooking::bookable)
            VenueGridDay(d.toString(), open.size, open.minOfOrNull { it.priceFen })
        }
        call.ok(VenueGridDays(days, VenueBooking.refundFullHours, VenueBooking.refundPartialPct))
    }
    get("venues/{venueId}/grid") {
        val user = call.user()
        val owner = call.query("scope") == "owner"
        val v = if (owner) Venues.owned(user, call.parameters["venueId"]) else Venues.get(call.parameters["venueId"])
        val date = call.query("date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: throw invalid("日期有误", "date", "VENUE_GRID_INVALID")
        // Players see the slots still ahead and not closed; the operator sees them all.
        val slots = VenueBooking.slots(v, date).filter { owner || it.status != "CLOSED" && it.startAtMillis > now() }
        val courts = VenueBooking.courtsOf(v.id).filter { it.enabled }.map { VenueGridCourt(it.id, it.name) }
        call.ok(VenueGrid(courts, slots))
    }
    get("venues/{venueId}/courts") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        call.ok(VenueBooking.courtsOf(v.id))
    }
    post("venues/{venueId}/courts") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        val name = call.body<VenueCourtBody>().name?.trim()?.ifEmpty { null }
        val court = synchronized(VenueBooking) {
            val n = VenueBooking.courtsOf(v.id).size + 1
            VenueCourt(Ids.next("vc"), name ?: "${n}号场", n, true, v.id).also { VenueBooking.courts[it.id] = it }
        }
        call.ok(court)
    }
    put("venues/{venueId}/courts/{courtId}") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        val court = VenueBooking.courts[call.parameters["courtId"]]?.takeIf { it.venueId == v.id } ?: throw notFound("场地不存在")
        val b = call.body<VenueCourtBody>()
        b.name?.let { court.name = it.trim().ifEmpty { throw invalid("请填写场地名称", "name") } }
        b.enabled?.let { court.enabled = it }
        call.ok(court)
    }
    get("venues/{venueId}/price-rules") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        call.ok(VenueBooking.rules[v.id].orEmpty())
    }
    put("venues/{venueId}/price-rules") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        val rules = call.body<VenueRulesBody>().rules
        VenueBooking.checkRules(v.id, rules)
        // "generated": how many more slots the grid's days hold now.
        fun count() = VenueBooking.dates().sumOf { VenueBooking.slots(v, it).size }
        val generated = synchronized(VenueBooking) {
            val before = count()
            VenueBooking.rules[v.id] = rules
            (count() - before).coerceAtLeast(0)
        }
        call.ok(VenueRulesReplaced(rules, generated))
    }
    post("venues/{venueId}/grid/close") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        val ids = call.body<VenueSlotIds>().slotIds
        val changed = synchronized(VenueBooking) {
            ids.mapNotNull { VenueBooking.slot(v, it) }.filter { it.status == "OPEN" }.count { VenueBooking.closed.add(it.id) }
        }
        call.ok(VenueSlotsChanged(changed))
    }
    post("venues/{venueId}/grid/open") {
        val v = Venues.owned(call.user(), call.parameters["venueId"])
        val ids = call.body<VenueSlotIds>().slotIds
        call.ok(VenueSlotsChanged(ids.filter { VenueBooking.slot(v, it) != null }.count { VenueBooking.closed.remove(it) }))
    }
    post("venue-orders") {
        call.ok(VenueBooking.place(call.user(), call.body<VenueOrderBody>()))
    }
    post("venue-orders/{orderId}/cancel") {
        call.ok(VenueBooking.cancel(call.user(), call.parameters["orderId"]))
    }
    get("venue-orders") {
        val user = call.user()
        call.ok(VenueBooking.orders.values.filter { it.buyerUid == user.id }.sortedByDescending { it.createdAtMillis })
    }
    get("venue-orders/owner") {
        val user = call.user()
        val status = call.query("status")?.split(',')
        val venueId = call.query("venueId")
        call.ok(VenueBooking.orders.values.filter {
            it.ownerUid == user.id && (status == null || it.status in status) && (venueId == null || it.venueId == venueId)
        }.sortedByDescending { it.createdAtMillis })
    }
    get("venue-orders/owner/{id}") {
        val user = call.user()
        call.ok(VenueBooking.orders[call.parameters["id"]]?.takeIf { it.ownerUid == user.id } ?: throw VenueBooking.missing())
    }
    get("venue-orders/{id}") {
        val user = call.user()
        call.ok(VenueBooking.orders[call.parameters["id"]]?.takeIf { it.buyerUid == user.id } ?: throw VenueBooking.missing())
    }
    post("venue-orders/{id}/checkin") {
        val user = call.user()
        val method = call.body<VenueCheckinBody>().method?.takeIf { it == "QR" || it == "MANUAL" }
            ?: throw invalid("未知的核销方式", "method")
        val order = synchronized(VenueBooking) {
            val o = VenueBooking.orders[call.parameters["id"]]?.takeIf { it.ownerUid == user.id } ?: throw VenueBooking.missing()
            if (o.status != "PAID") throw VenueBooking.conflict("订单未支付或已核销")
            o.checkinAtMillis = now(); o.checkinMethod = method; o.status = "COMPLETED"
            o
        }
        call.ok(order)
    }
}
