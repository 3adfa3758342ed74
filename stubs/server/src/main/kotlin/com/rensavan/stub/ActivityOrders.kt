// The app's backend replacement for tests and local runs: paid activities — the leader's eligibility
// (identity check and a payout account), the payout account itself, orders for a paid signup (the
// place is held PENDING_PAYMENT for SB_STUB_ACTIVITY_HOLD_MIN minutes; payment through Payments.kt,
// which nothing here marks paid, so an order stays CREATED and closes when its hold runs out),
// refund quotes from the activity's refund policy, cancelling a signup or a whole activity (refunds
// are recorded PENDING: the payment provider is not reachable from here), and the leader's income.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** MyActivityOrderDto, ActivityPrepayDto, PlaceActivityOrderResponse, RefundRecordDto, ActivityOrderDetailDto. */
@Serializable
class ActivityOrderView(
    val orderId: String, val amountFen: Int, val refundedFen: Int, val status: String, val holdExpiresAt: Long, val paidAt: Long?,
    val refundSucceededFen: Int?,
)
@Serializable class ActivityPrepay(val paymentTxnId: String, val prepayRef: String, val prepayParams: Map<String, String>)
@Serializable class ActivityOrderPlaced(val order: ActivityOrderView, val prepay: ActivityPrepay)
@Serializable class RefundRecord(val id: String, val amountFen: Int, val reason: String, val status: String, val createdAt: Long, val doneAt: Long?)
@Serializable
class ActivityOrderDetail(
    val order: ActivityOrderView, val activityId: String, val activityTitle: String, val startAt: Long, val refundPolicy: RefundPolicy,
    val bibNo: Int?, val refunds: List<RefundRecord>, val tradeNo: String?,
)

/** RefundQuoteDto, CancelQuoteDto, CancelResultDto, CancelSignupRequest, CancelActivityRequest. */
@Serializable
class RefundQuote(
    val cancellable: Boolean, val pct: Int, val amountFen: Int, val paidFen: Int, val remainingFen: Int, val reason: String,
    val tierIndex: Int?, val hoursBefore: Double, val refundPolicy: RefundPolicy,
)
@Serializable class CancelQuote(val fullRefundCount: Int, val fullRefundFen: Int, val topUpCount: Int, val topUpFen: Int, val totalFen: Int)
@Serializable class CancelResult(val ok: Boolean, val refundFen: Int)
@Serializable class CancelSignupBody(val expectedRefundFen: Int? = null)
@Serializable class CancelActivityBody(val reason: String? = null)

/** PayoutAccountDto, PayoutAccountResponse, BindPayoutAccountRequest, PaidEligibilityDto. */
@Serializable class PayoutAccount(val channel: String, val accountMasked: String, val nameMasked: String, val boundAt: Long, val inUse: Boolean)
@Serializable class PayoutAccountAnswer(val account: PayoutAccount?)
@Serializable class PayoutBody(val realName: String = "", val idNo: String = "", val alipayAccount: String = "")
@Serializable
class PaidEligibility(
    val paidEnabled: Boolean, val kycVerified: Boolean, val payoutAccount: PayoutAccount?, val commissionRatePct: Int, val feeMinFen: Int,
    val feeMaxFen: Int, val payHoldMinutes: Int,
)

/** IncomeLineDto, ActivityIncomeDto. */
@Serializable
class IncomeLine(val uid: String, val nickname: String?, val bibNo: Int?, val amountFen: Int, val refundedFen: Int, val status: String, val paidAt: Long?, val orderId: String)
@Serializable
class ActivityIncome(
    val activityId: String, val title: String, val startAt: Long, val feeFen: Int, val paidCount: Int, val grossFen: Int,
    val refundedFen: Int, val retainedFen: Int, val commissionRatePct: Int, val platformFeeFen: Int, val payoutFen: Int,
    val settleStatus: String, val settleAt: Long?, val settledAt: Long?, val payoutAccount: PayoutAccount?, val lines: List<IncomeLine>,
    val finishedAt: Long?,
)

class ActivityOrder(val id: String, val uid: String, val activityId: String, val amountFen: Int, val paymentTxnId: String, val holdExpiresAt: Long) {
    @Volatile var status = "CREATED"
    var paidAt: Long? = null
    val refunds: MutableList<RefundRecord> = Collections.synchronizedList(mutableListOf())
    val refundedFen get() = refunds.sumOf { it.amountFen }
}

object ActivityOrders {
    val COMMISSION_PCT = setting("SB_STUB_ACTIVITY_COMMISSION_PCT", "10").toInt()
    val FEE_MIN_FEN = setting("SB_STUB_ACTIVITY_FEE_MIN_FEN", "100").toInt()
    val FEE_MAX_FEN = setting("SB_STUB_ACTIVITY_FEE_MAX_FEN", "200000").toInt()
    val HOLD_MIN = setting("SB_STUB_ACTIVITY_HOLD_MIN", "15").toInt()
    /** Settlement waits this long after an activity ends. */
    private const val SETTLE_AFTER_MS = 72 * 3_600_000L

    /** Order id → order. */
    val byId = ConcurrentHashMap<String, ActivityOrder>()
    /** User id → (payout account, its account number and name as given). */
    val payout = ConcurrentHashMap<String, PayoutAccount>()

    /** Brings an order up to date: paid once its payment is, closed (place released) once its hold runs out unpaid. */
    fun sync(o: ActivityOrder): ActivityOrder {
        if (o.status != "CREATED") return o
        val a = activities[o.activityId] ?: return o
        val s = a.signups[o.uid]?.takeIf { it.orderId == o.id }
        synchronized(a) {
            when {
                Payments.byId[o.paymentTxnId]?.status == "PAID" -> {
                    o.status = "PAID"; o.paidAt = now()
                    if (s != null && s.status == "PENDING_PAYMENT") {
                        if (a.body.autoConfirm) Activities.confirm(a, s) else s.status = "PENDING_REVIEW"
                    }
                }
                now() >= o.holdExpiresAt -> {
                    o.status = "CLOSED"
                    if (s != null && s.status == "PENDING_PAYMENT") s.status = "CANCELLED"
                }
            }
        }
        return o
    }

    fun view(o: ActivityOrder) = sync(o).let {
        ActivityOrderView(it.id, it.amountFen, it.refundedFen, it.status, it.holdExpiresAt, it.paidAt,
            it.refunds.filter { r -> r.status == "SUCCEEDED" }.sumOf { r -> r.amountFen })
    }

    fun paid(a: Activity) = byId.values.filter { it.activityId == a.id && sync(it).paidAt != null }

    fun paidCount(a: Activity) = paid(a).count { it.status == "PAID" }

    fun mine(user: User, id: String?): ActivityOrder =
        id?.let { byId[it] }?.takeIf { it.uid == user.id } ?: throw ApiError(HttpStatusCode.NotFound, "ACTIVITY_ORDER_NOT_FOUND", "订单不存在")

    fun refund(o: ActivityOrder, amountFen: Int, reason: String) {
        if (amountFen > 0) o.refunds += RefundRecord(Ids.next("rf"), amountFen, reason, "PENDING", now(), null)
        o.status = if (amountFen > 0) "REFUND_DUE" else "CLOSED"
    }

    fun eligibility(user: User) =
        PaidEligibility(true, user.verifyLevel >= "L2", payout[user.id]?.let { withUse(user, it) }, COMMISSION_PCT, FEE_MIN_FEN, FEE_MAX_FEN, HOLD_MIN)

    /** In use while any of the user's paid activities is not yet settled (no settlement runs here, so: not cancelled). */
    private fun withUse(user: User, p: PayoutAccount) = PayoutAccount(
        p.channel, p.accountMasked, p.nameMasked, p.boundAt,
        activities.values.any { it.leaderUid == user.id && it.feeFen > 0 && Activities.status(it) != "CANCELLED" },
    )

    fun checkPaidLeader(user: User) {
        val e = eligibility(user)
        if (!e.kycVerified || e.payoutAccount == null) {
            throw ApiError(HttpStatusCode.Forbidden, "ACTIVITY_PAID_NOT_ELIGIBLE", "请先完成实名认证和绑定收款支付宝")
        }
    }

    fun checkFee(fee: Int, p: RefundPolicy?) {
        if (fee !in FEE_MIN_FEN..FEE_MAX_FEN) throw invalid("报名费须在 ${FEE_MIN_FEN / 100}–${FEE_MAX_FEN / 100} 元之间", "feeFen")
        val ok = p != null && p.tiers.size in 1..4 && p.tiers.all { it.h in 1..720 && it.p in 0..100 } && p.rest in 0..100 &&
            p.tiers.zipWithNext().all { (a, b) -> b.h < a.h && b.p <= a.p } && p.rest <= p.tiers.last().p
        if (!ok) throw invalid("退款规则不合法", "refundPolicy", "ACTIVITY_REFUND_POLICY_INVALID")
    }

    /** What cancelling now would give back for [o] under [a]'s policy. */
    fun quote(a: Activity, o: ActivityOrder?): RefundQuote {
        val policy = a.body.refundPolicy ?: RefundPolicy(emptyList(), 0)
        val hours = (a.startAt - now()) / 3_600_000.0
        val idx = policy.tiers.indexOfFirst { hours >= it.h }
        val pct = if (idx >= 0) policy.tiers[idx].p else policy.rest
        val paid = o?.takeIf { it.paidAt != null }?.amountFen ?: 0
        val remaining = paid - (o?.refundedFen ?: 0)
        val amount = (paid.toLong() * pct / 100).toInt().coerceAtMost(remaining)
        val cancellable = Activities.status(a) in setOf("RECRUITING")
        return RefundQuote(cancellable, pct, amount, paid, remaining, "USER_CANCEL", idx.takeIf { it >= 0 }, hours, policy)
    }

    fun cancelSignup(a: Activity, user: User, expectedRefundFen: Int?): CancelResult {
        val s = a.signups[user.id]
        val o = s?.orderId?.let { byId[it] }?.let { sync(it) }
        if (s == null || s.status !in Activities.HOLDING) throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_STATUS_CONFLICT", "你没有可取消的报名")
        if (Activities.status(a) !in setOf("RECRUITING")) {
            throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_REFUND_NOT_ALLOWED", "活动已开始，不能取消报名")
        }
        var refundFen = 0
        if (o != null && o.status == "PAID") {
            val q = quote(a, o)
            if (expectedRefundFen == null) throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_REFUND_QUOTE_REQUIRED", "请先查看退款金额")
            if (expectedRefundFen != q.amountFen) {
                throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_REFUND_QUOTE_CHANGED", "退款金额已变化，请重新确认",
                    extra = mapOf("amountFen" to q.amountFen.toString()))
            }
            refundFen = q.amountFen
            refund(o, refundFen, "USER_CANCEL")
        } else if (o != null && o.status == "CREATED") {
            o.status = "CLOSED"
        }
        synchronized(a) {
            s.status = "CANCELLED"
            if (user.id != a.leaderUid) a.members -= user.id
        }
        return CancelResult(true, refundFen)
    }

    /** The leader's cancel: every paid order gets back what it has not had back yet. */
    fun cancelQuote(a: Activity): CancelQuote {
        val paid = paid(a)
        val full = paid.filter { it.status == "PAID" }
        val topUp = paid.filter { it.status != "PAID" && it.refundedFen < it.amountFen }
        val fullFen = full.sumOf { it.amountFen - it.refundedFen }
        val topFen = topUp.sumOf { it.amountFen - it.refundedFen }
        return CancelQuote(full.size, fullFen, topUp.size, topFen, fullFen + topFen)
    }

    fun income(a: Activity): ActivityIncome {
        val orders = paid(a)
        val gross = orders.sumOf { it.amountFen }
        val refunded = orders.sumOf { it.refundedFen }
        val retained = gross - refunded
        val fee = retained.toLong() * COMMISSION_PCT / 100
        val status = Activities.status(a)
        val finishedAt = if (status == "FINISHED") a.startAt + Activities.ONGOING_MS else null
        val settle = when {
            status == "CANCELLED" -> "CANCELLED"
            finishedAt == null -> "WAITING"
            else -> "HOLD"
        }
        val lines = orders.map { o ->
            val s = a.signups[o.uid]
            IncomeLine(o.uid, Users.byId[o.uid]?.nickname, s?.bibNo, o.amountFen, o.refundedFen, o.status, o.paidAt, o.id)
        }
        val leader = Users.byId[a.leaderUid]
        return ActivityIncome(
            a.id, a.title, a.startAt, a.feeFen, orders.count { it.status == "PAID" }, gross, refunded, retained, COMMISSION_PCT,
            fee.toInt(), retained - fee.toInt(), settle, finishedAt?.let { it + SETTLE_AFTER_MS }, null,
            leader?.let { u -> payout[u.id]?.let { withUse(u, it) } }, lines, finishedAt,
        )
    }

    fun maskAccount(s: String) =
        if ('@' in s) s.take(1) + "***" + s.substring(s.indexOf('@')) else s.take(3) + "****" + s.takeLast(4)
}

fun Route.activityOrderRoutes() {
    get("activities/paid-eligibility") { call.ok(ActivityOrders.eligibility(call.user())) }
    get("me/payout-account") {
        val user = call.user()
        call.ok(PayoutAccountAnswer(ActivityOrders.eligibility(user).payoutAccount))
    }
    post("me/payout-account") {
        val user = call.user()
        val b = call.body<PayoutBody>()
        if (user.verifyLevel < "L2") throw ApiError(HttpStatusCode.Forbidden, "KYC_LEVEL_REQUIRED", "请先完成实名认证")
        val name = Kyc.checkName(b.realName)
        Kyc.checkCertNo(b.idNo)
        val account = b.alipayAccount.trim()
        val valid = Regex("1\\d{10}").matches(account) || Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(account)
        if (!valid) throw invalid("支付宝账号须为手机号或邮箱", "alipayAccount", "PAYOUT_ACCOUNT_VERIFY_FAILED")
        ActivityOrders.payout[user.id] = PayoutAccount("ALIPAY", ActivityOrders.maskAccount(account), "*" + name.drop(1), now(), false)
        call.ok(ActivityOrders.eligibility(user).payoutAccount!!)
    }
    delete("me/payout-account") {
        val user = call.user()
        val p = ActivityOrders.eligibility(user).payoutAccount ?: throw notFound("未绑定收款账户")
        if (p.inUse) throw ApiError(HttpStatusCode.Conflict, "PAYOUT_ACCOUNT_IN_USE", "有收费活动尚未结算，暂不能解绑")
        ActivityOrders.payout.remove(user.id)
        call.ok(CancelResult(true, 0))
    }
    post("activities/{id}/orders") {
        val user = call.user()
        val a = Activities.of(call.parameters["id"])
        val b = call.body<SignupBody>()
        if (a.feeFen <= 0) throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_STATUS_CONFLICT", "免费活动无需下单")
        // An earlier unpaid order of this user's is closed first (its hold may have run out).
        a.signups[user.id]?.orderId?.let { ActivityOrders.byId[it] }?.let { ActivityOrders.sync(it) }
        if (a.signups[user.id]?.status == "PENDING_PAYMENT") {
            a.signups[user.id]!!.orderId?.let { ActivityOrders.byId[it] }?.status = "CLOSED"
            a.signups[user.id]!!.status = "CANCELLED"
        }
        Activities.checkSignup(a, user, b)
        val s = Activities.place(a, user, b, "PENDING_PAYMENT")
        val orderId = Ids.next("ao")
        val prepay = Payments.open(user.id, "ACTIVITY", orderId, a.feeFen)
        val o = ActivityOrder(orderId, user.id, a.id, a.feeFen, prepay.paymentTxnId, now() + ActivityOrders.HOLD_MIN * 60_000L)
        ActivityOrders.byId[o.id] = o
        s.orderId = o.id
        call.ok(ActivityOrderPlaced(ActivityOrders.view(o), ActivityPrepay(prepay.paymentTxnId, prepay.prepayRef ?: prepay.paymentTxnId, prepay.prepayParams.orEmpty())))
    }
    get("activities/orders/{orderId}") {
        val user = call.user()
        val o = ActivityOrders.sync(ActivityOrders.mine(user, call.parameters["orderId"]))
        val a = Activities.of(o.activityId)
        call.ok(ActivityOrderDetail(
            ActivityOrders.view(o), a.id, a.title, a.startAt, a.body.refundPolicy ?: RefundPolicy(emptyList(), 0),
            a.signups[user.id]?.takeIf { it.orderId == o.id }?.bibNo, o.refunds.toList(), o.paidAt?.let { o.paymentTxnId },
        ))
    }
    post("activities/orders/{orderId}/sync-query") {
        val user = call.user()
        call.ok(ActivityOrders.view(ActivityOrders.mine(user, call.parameters["orderId"])))
    }
    get("activities/{id}/refund-quote") {
        val user = call.user()
        val a = Activities.of(call.parameters["id"])
        val s = a.signups[user.id]?.takeIf { it.status in Activities.HOLDING } ?: throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_STATUS_CONFLICT", "你没有可取消的报名")
        call.ok(ActivityOrders.quote(a, s.orderId?.let { ActivityOrders.byId[it] }?.let { ActivityOrders.sync(it) }))
    }
    get("activities/{id}/cancel-quote") {
        val user = call.user()
        call.ok(ActivityOrders.cancelQuote(Activities.led(Activities.of(call.parameters["id"]), user)))
    }
    post("activities/{id}/cancel") {
        val user = call.user()
        val a = Activities.led(Activities.of(call.parameters["id"]), user)
        val b = call.body<CancelActivityBody>()
        if (Activities.status(a) !in setOf("RECRUITING")) throw ApiError(HttpStatusCode.Conflict, "ACTIVITY_STATUS_CONFLICT", "活动已开始或已结束，不能取消")
        val q = ActivityOrders.cancelQuote(a)
        ActivityOrders.paid(a).filter { it.refundedFen < it.amountFen }.forEach { ActivityOrders.refund(it, it.amountFen - it.refundedFen, "ACTIVITY_CANCELLED") }
        ActivityOrders.byId.values.filter { it.activityId == a.id && it.status == "CREATED" }.forEach { it.status = "CLOSED" }
        a.status = "CANCELLED"
        a.cancelReason = b.reason?.trim()?.ifEmpty { null }
        a.post(Users.byId.getValue(user.id), "SYSTEM", "活动已取消" + (a.cancelReason?.let { "：$it" } ?: ""))
        call.ok(CancelResult(true, q.totalFen))
    }
    get("activities/{id}/income") {
        val user = call.user()
        call.ok(ActivityOrders.income(Activities.led(Activities.of(call.parameters["id"]), user)))
    }
}
