// The app's backend replacement for tests and local runs: payment transactions, shared by coach,
// venue and activity orders. A payment is opened CREATED for its order; the payment provider is
// not reachable from here and nothing in this server marks a payment paid, so sync-query answers
// unconfirmed and simulate-success is refused.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** PrepayDto, SyncQueryResponseDto. */
@Serializable class Prepay(val paymentTxnId: String, val prepayRef: String?, val prepayParams: Map<String, String>?)
@Serializable class SyncQuery(val confirmed: Boolean)

class Payment(val id: String, val payerId: String, val bizType: String, val bizOrderId: String, val amountFen: Int) {
    val createdAt = now()
    @Volatile var status = "CREATED"
}

object Payments {
    /** Payment txn id → payment. */
    val byId = ConcurrentHashMap<String, Payment>()

    /** Opens the payment of an order; its prepay carries no provider parameters, as no provider is reachable. */
    fun open(payerId: String, bizType: String, bizOrderId: String, amountFen: Int): Prepay {
        val p = Payment(Ids.next("pay"), payerId, bizType, bizOrderId, amountFen).also { byId[it.id] = it }
        return Prepay(p.id, null, null)
    }

    fun of(user: User, id: String?): Payment = byId[id]?.takeIf { it.payerId == user.id } ?: throw notFound("支付单不存在")
}

fun Route.paymentRoutes() {
    post("payments/{paymentTxnId}/simulate-success") {
        Payments.of(call.user(), call.parameters["paymentTxnId"])
        throw ApiError(HttpStatusCode.Forbidden, "PAYMENT_SIMULATION_DISABLED", "当前环境不支持模拟支付")
    }
    post("payments/{paymentTxnId}/sync-query") {
        call.ok(SyncQuery(Payments.of(call.user(), call.parameters["paymentTxnId"]).status == "PAID"))
    }
}
