// The app's backend replacement for tests and local runs: coaches — applying (L2 users; there is no
// admin here, so an application is approved at once unless SB_STUB_COACH_AUTO_APPROVE=false keeps
// it PENDING), the list near a point by real distance, slots the coach publishes, orders (a slot
// is HELD while its order waits for payment, see Payments), custom time requests the coach accepts
// or rejects, reviews of paid orders and the coach's earnings from paid orders.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** CoachDto, CreateCoachRequest. */
@Serializable
class CoachView(
    val id: String, val uid: String, val status: String, val sportTypes: List<String>, val bio: String?,
    val certImageUrls: List<String>, val priceFen: Int?, val serviceLat: Double?, val serviceLng: Double?,
    val serviceAreaText: String?, val reviewNote: String?, val isSelf: Boolean, val avgRating: Double, val reviewCount: Int,
    val tier: String, val nickname: String?, val avatarUrl: String?,
)
@Serializable
class CoachBody(
    val sportTypes: List<String> = emptyList(), val bio: String? = null, val certImageUrls: List<String> = emptyList(),
    val priceFen: Int? = null, val serviceLat: Double? = null, val serviceLng: Double? = null, val serviceAreaText: String? = null,
)

/** CoachReviewDto, CoachReviewListResponse, SubmitReviewRequest. */
@Serializable
class CoachReview(
    val id: String, val orderId: String, val reviewerUid: String, val reviewerNickname: String?, val rating: Int,
    val comment: String?, val createdAt: Long, @Transient val coachId: String = "",
)
@Serializable class CoachReviews(val reviews: List<CoachReview>, val avgRating: Double, val reviewCount: Int)
@Serializable class ReviewBody(val rating: Int = 0, val comment: String? = null)

/** SlotDto, PublishSlotRequest, OrderDto, PlaceOrderRequest, PlaceCoachOrderResponse, CoachRequestDto, CreateRequestRequest. */
@Serializable
class Slot(
    val id: String, val coachId: String, val coachUid: String, val startAtMillis: Long, val endAtMillis: Long, val priceFen: Int,
    var status: String,
)
@Serializable class SlotBody(val startAtMillis: Long = 0, val endAtMillis: Long = 0)
@Serializable
class CoachOrder(
    val id: String, val slotId: String?, val requestId: String?, val coachUid: String, val buyerUid: String, val amountFen: Int,
    val platformFeeFen: Int, var status: String, val startAtMillis: Long, val endAtMillis: Long, val payRef: String?,
    val createdAtMillis: Long,
)
@Serializable class OrderBody(val slotId: String? = null, val requestId: String? = null)
@Serializable class PlacedOrder(val order: CoachOrder, val prepay: Prepay?)
@Serializable
class CoachRequest(
    val id: String, val coachId: String, val coachUid: String, val buyerUid: String, val startAtMillis: Long, val endAtMillis: Long,
    val note: String?, val priceFen: Int, var status: String, var orderId: String?, val createdAtMillis: Long, val expiresAtMillis: Long,
)
@Serializable class RequestBody(val coachId: String? = null, val startAtMillis: Long = 0, val endAtMillis: Long = 0, val note: String? = null)

/** SellerEarningsResponseDto, SellerEarningsSummaryDto, SellerLedgerItemDto. */
@Serializable
class EarningsSummary(val todayGrossFen: Long, val todayOrderCount: Long, val monthGrossFen: Long, val pendingPayoutFen: Long, val paidOutFen: Long)
@Serializable
class LedgerItem(
    val bizType: String, val bizOrderId: String, val grossFen: Int, val platformFeeFen: Int, val payeeAmountFen: Int,
    val payoutStatus: String, val settledAtMillis: Long, val paidOutAtMillis: Long?, val orderStartAtMillis: Long?, val venueName: String?,
)
@Serializable class Earnings(val summary: EarningsSummary, val items: List<LedgerItem>, val hasMore: Boolean)

class Coach(val id: String, val uid: String, @Volatile var status: String, @Volatile var form: CoachBody) {
    fun view(viewerId: String): CoachView {
        val f = form
        val u = Users.byId[uid]
        val r = Coaches.reviewsOf(id)
        return CoachView(
            id, uid, status, f.sportTypes, f.bio, f.certImageUrls, f.priceFen, f.serviceLat, f.serviceLng, f.serviceAreaText, null,
            uid == viewerId, r.avgRating, r.reviewCount, "NORMAL", u?.nickname, u?.avatarUrl,
        )
    }
}

object Coaches {
    private val autoApprove = setting("SB_STUB_COACH_AUTO_APPROVE", "true").toBoolean()
    private val feePercent = setting("SB_STUB_COACH_FEE_PERCENT", "10").toInt()
    /** A paid order can be cancelled (refunded) until this long before its start. */
    private val refundCutoffMs = setting("SB_STUB_COACH_REFUND_CUTOFF_HOURS", "24").toLong() * 3_600_000
    /** A request the coach has not answered expires after this long, or at its start if sooner. */
    private val requestTtlMs = setting("SB_STUB_COACH_REQUEST_TTL_HOURS", "24").toLong() * 3_600_000
    private val PAID = setOf("PAID", "COMPLETED", "SETTLED")

    val byId = ConcurrentHashMap<String, Coach>()
    val slots = ConcurrentHashMap<String, Slot>()
    val orders = ConcurrentHashMap<String, CoachOrder>()
    val requests = ConcurrentHashMap<String, CoachRequest>()
    /** Order id → its review. */
    val reviews = ConcurrentHashMap<String, CoachReview>()

    fun ofUser(uid: String) = byId.values.firstOrNull { it.uid == uid }

    fun get(id: String?) = byId[id] ?: throw notFound("教练不存在")

    fun reviewsOf(coachId: String): CoachReviews {
        val list = reviews.values.filter { it.coachId == coachId }.sortedByDescending { it.createdAt }
        return CoachReviews(list, list.map { it.rating }.average().takeIf { !it.isNaN() } ?: 0.0, list.size)
    }

    /** The signed-in user's approved coach profile. */
    fun mine(user: User) = ofUser(user.id)?.takeIf { it.status == "APPROVED" }
        ?: throw ApiError(HttpStatusCode.Forbidden, "FORBIDDEN", "教练资质审核通过后可操作")

    fun apply(user: User, b: CoachBody): Coach = synchronized(this) {
        if (user.verifyLevel < "L2") throw ApiError(HttpStatusCode.Forbidden, "COACH_L2_REQUIRED", "完成实名认证后可申请成为教练")
        if (b.sportTypes.isEmpty()) throw invalid("请选择教授的运动", "sportTypes")
        if ((b.priceFen ?: 0) < 0) throw invalid("价格有误", "priceFen")
        val status = if (autoApprove) "APPROVED" else "PENDING"
        ofUser(user.id)?.also { it.form = b; it.status = status } ?: Coach(Ids.next("co"), user.id, status, b).also { byId[it.id] = it }
    }

    fun conflict(message: String) = ApiError(HttpStatusCode.Conflict, "BOOKING_ORDER_STATUS_CONFLICT", message)

    private fun fee(amountFen: Int) = amountFen * feePercent / 100

    /** Orders a slot or an accepted request; the slot is HELD and the order waits for its payment. */
    fun place(user: User, b: OrderBody): PlacedOrder = synchronized(this) {
        val order = if (b.slotId != null) {
            val slot = slots[b.slotId] ?: throw notFound("时段不存在")
            if (slot.coachUid == user.id) throw invalid("不能预约自己的课程", "slotId")
            if (slot.status != "OPEN" || slot.startAtMillis <= now()) throw ApiError(HttpStatusCode.Conflict, "SLOT_TAKEN", "该时段已被预约")
            slot.status = "HELD"
            CoachOrder(
                Ids.next("cor"), slot.id, null, slot.coachUid, user.id, slot.priceFen, fee(slot.priceFen), "CREATED",
                slot.startAtMillis, slot.endAtMillis, null, now(),
            )
        } else {
            val r = requests[b.requestId ?: throw invalid("请选择时段", "slotId")]?.takeIf { it.buyerUid == user.id }
                ?: throw notFound("预约申请不存在")
            if (r.status != "ACCEPTED") throw conflict("教练接受后才可下单")
            CoachOrder(
                Ids.next("cor"), null, r.id, r.coachUid, user.id, r.priceFen, fee(r.priceFen), "CREATED", r.startAtMillis,
                r.endAtMillis, null, now(),
            ).also { r.status = "CONVERTED"; r.orderId = it.id }
        }
        orders[order.id] = order
        PlacedOrder(order, Payments.open(user.id, "COACH_ORDER", order.id, order.amountFen))
    }

    /** An unpaid order is cancelled, a paid one refunded until the cut-off; its slot opens again. */
    fun cancel(user: User, id: String?): CoachOrder = synchronized(this) {
        val o = orders[id]?.takeIf { it.buyerUid == user.id } ?: throw notFound("订单不存在")
        o.status = when (o.status) {
            "CREATED" -> "CANCELLED"
            "PAID" -> if (o.startAtMillis - now() < refundCutoffMs) {
                throw ApiError(HttpStatusCode.Conflict, "REFUND_TOO_LATE", "开课前 ${refundCutoffMs / 3_600_000} 小时内不可取消")
            } else "REFUNDED"
            else -> throw conflict("当前订单状态不可取消")
        }
        o.slotId?.let { slots[it] }?.let { it.status = "OPEN" }
        o
    }

    fun review(user: User, orderId: String?, b: ReviewBody): CoachReview = synchronized(this) {
        val o = orders[orderId]?.takeIf { it.buyerUid == user.id } ?: throw notFound("订单不存在")
        if (o.status !in PAID) throw conflict("订单未完成，暂不可评价")
        if (reviews.containsKey(o.id)) throw ApiError(HttpStatusCode.Conflict, "COACH_REVIEW_DUPLICATE", "您已评价过此订单")
        if (b.rating !in 1..5) throw invalid("评分需为 1–5", "rating")
        val coach = ofUser(o.coachUid) ?: throw notFound("教练不存在")
        CoachReview(Ids.next("crv"), o.id, user.id, user.nickname, b.rating, b.comment?.trim()?.ifEmpty { null }, now(), coach.id)
            .also { reviews[o.id] = it }
    }

    fun request(user: User, b: RequestBody): CoachRequest = synchronized(this) {
        val coach = get(b.coachId).takeIf { it.status == "APPROVED" } ?: throw notFound("教练不存在")
        if (coach.uid == user.id) throw invalid("不能预约自己的课程", "coachId")
        checkTimes(b.startAtMillis, b.endAtMillis)
        val price = coach.form.priceFen ?: throw invalid("该教练暂未定价", "coachId")
        val at = now()
        CoachRequest(
            Ids.next("crq"), coach.id, coach.uid, user.id, b.startAtMillis, b.endAtMillis, b.note?.trim()?.ifEmpty { null }, price,
            "REQUESTED", null, at, minOf(at + requestTtlMs, b.startAtMillis),
        ).also { requests[it.id] = it }
    }

    /** A request still REQUESTED past its expiry reads as EXPIRED. */
    fun fresh(r: CoachRequest): CoachRequest {
        if (r.status == "REQUESTED" && r.expiresAtMillis <= now()) r.status = "EXPIRED"
        return r
    }

    /** Moves a REQUESTED request the user may act on to [to]. */
    fun answer(r: CoachRequest?, to: String): CoachRequest = synchronized(this) {
        if (r == null) throw notFound("预约申请不存在")
        if (fresh(r).status != "REQUESTED" && !(to == "CANCELLED" && r.status == "ACCEPTED")) throw conflict("该申请已处理")
        r.status = to
        r
    }

    fun checkTimes(start: Long, end: Long) {
        if (start <= now()) throw invalid("开始时间需晚于现在", "startAtMillis")
        if (end <= start) throw invalid("结束时间需晚于开始时间", "endAtMillis")
    }

    fun earnings(coach: User, page: Int): Earnings {
        val paid = orders.values.filter { it.coachUid == coach.id && it.status in PAID }.sortedByDescending { it.createdAtMillis }
        val today = startOfToday()
        val month = LocalDate.now(Home.zone).withDayOfMonth(1).atStartOfDay(Home.zone).toInstant().toEpochMilli()
        val items = paid.map {
            LedgerItem("COACH_ORDER", it.id, it.amountFen, it.platformFeeFen, it.amountFen - it.platformFeeFen, "PENDING", it.createdAtMillis, null, it.startAtMillis, null)
        }
        val summary = EarningsSummary(
            items.filter { it.settledAtMillis >= today }.sumOf { it.grossFen.toLong() }, items.count { it.settledAtMillis >= today }.toLong(),
            items.filter { it.settledAtMillis >= month }.sumOf { it.grossFen.toLong() }, items.sumOf { it.payeeAmountFen.toLong() }, 0,
        )
        return Earnings(summary, items.drop((page - 1) * 20).take(20), items.size > page * 20)
    }
}

fun Route.coachRoutes() {
    post("coaches/apply") {
        val user = call.user()
        call.ok(Coaches.apply(user, call.body<CoachBody>()).view(user.id))
    }
    get("coaches") {
        val user = call.user()
        val q = call.request.queryParameters
        val at = (q["lat"]?.toDoubleOrNull() ?: throw invalid("缺少位置", "lat")) to (q["lng"]?.toDoubleOrNull() ?: throw invalid("缺少位置", "lng"))
        val radius = q["radius"]?.toDoubleOrNull() ?: 10_000.0
        val sport = call.query("sport")
        val min = q["priceMin"]?.toIntOrNull()
        val max = q["priceMax"]?.toIntOrNull()
        val near = Coaches.byId.values.mapNotNull { c ->
            val f = c.form
            val price = f.priceFen
            val ok = c.status == "APPROVED" && (sport == null || sport in f.sportTypes) &&
                (min == null || price != null && price >= min) && (max == null || price != null && price <= max)
            if (!ok || f.serviceLat == null || f.serviceLng == null) null else c to Discovery.metres(at, f.serviceLat to f.serviceLng)
        }.filter { it.second <= radius }.sortedBy { it.second }
        call.ok(near.take(q["limit"]?.toIntOrNull() ?: near.size).map { it.first.view(user.id) })
    }
    get("coaches/me") {
        val user = call.user()
        call.ok(Coaches.ofUser(user.id)?.view(user.id))
    }
    get("coaches/{id}") {
        val user = call.user()
        call.ok(Coaches.get(call.parameters["id"]).view(user.id))
    }
    get("users/{userId}/coach") {
        val user = call.user()
        call.ok((Coaches.ofUser(call.parameters["userId"]!!) ?: throw notFound("该用户不是教练")).view(user.id))
    }
    get("coaches/{coachId}/reviews") {
        call.user()
        call.ok(Coaches.reviewsOf(Coaches.get(call.parameters["coachId"]).id))
    }
    post("coach-orders/{orderId}/review") {
        val user = call.user()
        call.ok(Coaches.review(user, call.parameters["orderId"], call.body<ReviewBody>()))
    }
    get("coaches/{coachId}/slots") {
        call.user()
        val coach = Coaches.get(call.parameters["coachId"])
        call.ok(Coaches.slots.values.filter { it.coachId == coach.id && it.endAtMillis > now() }.sortedBy { it.startAtMillis })
    }
    post("coaches/me/slots") {
        val coach = Coaches.mine(call.user())
        val b = call.body<SlotBody>()
        Coaches.checkTimes(b.startAtMillis, b.endAtMillis)
        val price = coach.form.priceFen ?: throw invalid("请先设置课时价格", "priceFen")
        val slot = synchronized(Coaches) {
            if (Coaches.slots.values.any { it.coachId == coach.id && it.startAtMillis < b.endAtMillis && b.startAtMillis < it.endAtMillis }) {
                throw invalid("与已发布的时段重叠", "startAtMillis")
            }
            Slot(Ids.next("sl"), coach.id, coach.uid, b.startAtMillis, b.endAtMillis, price, "OPEN").also { Coaches.slots[it.id] = it }
        }
        call.ok(slot)
    }
    get("coaches/me/slots") {
        val coach = Coaches.mine(call.user())
        call.ok(Coaches.slots.values.filter { it.coachId == coach.id }.sortedBy { it.startAtMillis })
    }
    delete("coaches/me/slots/{id}") {
        val coach = Coaches.mine(call.user())
        synchronized(Coaches) {
            val slot = Coaches.slots[call.parameters["id"]]?.takeIf { it.coachId == coach.id } ?: throw notFound("时段不存在")
            if (slot.status != "OPEN") throw Coaches.conflict("该时段已被预约，不可删除")
            Coaches.slots.remove(slot.id)
        }
        call.okEmpty()
    }
    get("coaches/me/orders") {
        val user = call.user()
        call.ok(Coaches.orders.values.filter { it.coachUid == user.id }.sortedByDescending { it.createdAtMillis })
    }
    post("coach-orders") {
        val user = call.user()
        call.ok(Coaches.place(user, call.body<OrderBody>()))
    }
    get("coach-orders") {
        val user = call.user()
        // A paid lesson whose time is over is completed (and can then be reviewed).
        call.ok(Coaches.orders.values.filter { it.buyerUid == user.id }.sortedByDescending { it.createdAtMillis }
            .onEach { if (it.status == "PAID" && it.endAtMillis <= now()) it.status = "COMPLETED" })
    }
    get("coach-orders/{id}") {
        val user = call.user()
        val order = Coaches.orders[call.parameters["id"]]?.takeIf { user.id == it.buyerUid || user.id == it.coachUid }
        call.ok(order ?: throw notFound("订单不存在"))
    }
    post("coach-orders/{orderId}/cancel") {
        call.ok(Coaches.cancel(call.user(), call.parameters["orderId"]))
    }
    post("coach-requests") {
        val user = call.user()
        call.ok(Coaches.request(user, call.body<RequestBody>()))
    }
    get("coach-requests") {
        val user = call.user()
        call.ok(Coaches.requests.values.filter { it.buyerUid == user.id }.map(Coaches::fresh).sortedByDescending { it.createdAtMillis })
    }
    post("coach-requests/{id}/cancel") {
        val user = call.user()
        call.ok(Coaches.answer(Coaches.requests[call.parameters["id"]]?.takeIf { it.buyerUid == user.id }, "CANCELLED"))
    }
    get("coaches/me/requests") {
        val user = call.user()
        call.ok(Coaches.requests.values.filter { it.coachUid == user.id }.map(Coaches::fresh).sortedByDescending { it.createdAtMillis })
    }
    post("coaches/me/requests/{id}/accept") {
        val coach = Coaches.mine(call.user())
        call.ok(Coaches.answer(Coaches.requests[call.parameters["id"]]?.takeIf { it.coachId == coach.id }, "ACCEPTED"))
    }
    post("coaches/me/requests/{id}/reject") {
        val coach = Coaches.mine(call.user())
        call.ok(Coaches.answer(Coaches.requests[call.parameters["id"]]?.takeIf { it.coachId == coach.id }, "REJECTED"))
    }
    get("coaches/me/earnings") {
        val user = call.user()
        Coaches.mine(user)
        call.ok(Coaches.earnings(user, call.query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: 1))
    }
}
