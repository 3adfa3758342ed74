// The app's backend replacement for tests and local runs: payment transactions, shared by coach,
// venue and activity orders. A payment is opened CREATED for its order, with the Alipay order
// string the app hands to the payment SDK (built from the payment's own fields; unsigned, as no
// merchant key is held here). Only the payment provider's asynchronous notify (Alipay's
// out_trade_no / trade_status / total_amount form post) marks a payment paid, and its order follows;
// nothing in this server does it by itself, so sync-query answers unconfirmed until the provider
// has notified, and simulate-success is refused.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveParameters
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.net.URLEncoder
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

/** PrepayDto, SyncQueryResponseDto. */
@Serializable class Prepay(val paymentTxnId: String, val prepayRef: String?, val prepayParams: Map<String, String>?)
@Serializable class SyncQuery(val confirmed: Boolean)

class Payment(val id: String, val payerId: String, val bizType: String, val bizOrderId: String, val amountFen: Int) {
    val createdAt = now()
    @Volatile var status = "CREATED"
    /** The provider's trade number, once it has notified the payment paid. */
    @Volatile var tradeNo: String? = null
}

object Payments {
    /** Payment txn id → payment. */
    val byId = ConcurrentHashMap<String, Payment>()

    /** Where the provider posts its notify (Alipay's notify_url), as this server is reached. */
    private val notifyUrl = setting("SB_STUB_PAY_NOTIFY_URL", "http://localhost:${setting("SB_STUB_PORT", "8787")}/api/v1/payments/alipay/notify")
    private val subjects = mapOf("ACTIVITY" to "活动报名费", "COACH_ORDER" to "私教课时", "VENUE_ORDER" to "场地预订")
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(Home.zone)

    /** Opens the payment of an order; its prepay carries the order string for the payment SDK. */
    fun open(payerId: String, bizType: String, bizOrderId: String, amountFen: Int): Prepay {
        val p = Payment(Ids.next("pay"), payerId, bizType, bizOrderId, amountFen).also { byId[it.id] = it }
        return Prepay(p.id, p.id, mapOf("orderStr" to orderStr(p)))
    }

    /** Alipay's app-pay order string (alipay.trade.app.pay) for [p]: out_trade_no is the payment's id. */
    private fun orderStr(p: Payment): String {
        val biz = """{"out_trade_no":"${p.id}","total_amount":"${yuan(p.amountFen)}","subject":"${subjects[p.bizType] ?: p.bizType}",""" +
            """"product_code":"QUICK_MSECURITY_PAY","timeout_express":"15m"}"""
        return listOf(
            "biz_content" to biz, "charset" to "utf-8", "format" to "json", "method" to "alipay.trade.app.pay",
            "notify_url" to notifyUrl, "timestamp" to stamp.format(Instant.ofEpochMilli(p.createdAt)), "version" to "1.0",
        ).joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, Charsets.UTF_8) }
    }

    fun yuan(fen: Int) = "%d.%02d".format(fen / 100, fen % 100)

    fun of(user: User, id: String?): Payment = byId[id]?.takeIf { it.payerId == user.id } ?: throw notFound("支付单不存在")

    /**
     * The provider's notify: a successful trade of the right amount marks the payment paid and its
     * order (a coach or venue order waiting for it) paid; activity orders read their payment's
     * state themselves. A repeated notify changes nothing.
     */
    fun notified(outTradeNo: String?, tradeStatus: String?, totalAmount: String?, tradeNo: String?): Boolean {
        val p = byId[outTradeNo] ?: return false
        if (tradeStatus != "TRADE_SUCCESS" && tradeStatus != "TRADE_FINISHED") return false
        if (totalAmount != yuan(p.amountFen)) return false
        synchronized(p) {
            if (p.status == "PAID") return true
            p.status = "PAID"
            p.tradeNo = tradeNo
        }
        when (p.bizType) {
            "COACH_ORDER" -> synchronized(Coaches) {
                Coaches.orders[p.bizOrderId]?.takeIf { it.status == "CREATED" }?.let { o ->
                    o.status = "PAID"
                    o.slotId?.let { Coaches.slots[it] }?.let { it.status = "BOOKED" }
                }
            }
            "VENUE_ORDER" -> synchronized(VenueBooking) {
                VenueBooking.orders[p.bizOrderId]?.takeIf { it.status == "CREATED" }?.let { it.status = "PAID" }
            }
        }
        return true
    }
}

fun Route.paymentRoutes() {
    post("payments/{paymentTxnId}/simulate-success") {
        Payments.of(call.user(), call.parameters["paymentTxnId"])
        throw ApiError(HttpStatusCode.Forbidden, "PAYMENT_SIMULATION_DISABLED", "当前环境不支持模拟支付")
    }
    post("payments/{paymentTxnId}/sync-query") {
        call.ok(SyncQuery(Payments.of(call.user(), call.parameters["paymentTxnId"]).status == "PAID"))
    }
    // The payment provider's asynchronous notify (a form post, answered "success" or "failure" as Alipay expects).
    post("payments/alipay/notify") {
        val f = call.receiveParameters()
        val ok = Payments.notified(f["out_trade_no"], f["trade_status"], f["total_amount"], f["trade_no"])
        call.respondText(if (ok) "success" else "failure")
    }
}
