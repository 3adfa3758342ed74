/*
 * Checks the server's coach-order payment path over raw HTTP, without starting the app. A verified
 * coach publishes a slot, a buyer orders it, and the returned Alipay order string is parsed to
 * check its method, transaction id and amount. Requests that must not pay are then sent, and the
 * order must stay CREATED. Finally notifyPaid sends the correct notify, after which the payment is
 * confirmed, the order is PAID and the slot is BOOKED.
 */
package com.rensavan.pay

import com.rensavan.im.Peer
import com.rensavan.im.idNo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI
import java.net.URLDecoder
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** The payment path every order shares: only the provider's notify of the right amount pays; nothing else does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // no app here (no Koin): only the backend replacement
class PaymentRulesTest {
    /**
     * Sends a form-encoded body by default and adds bearer authorization only when a token is
     * given. It uses Peer's shared HTTP client.
     */
    private fun post(url: String, body: String, type: String = "application/x-www-form-urlencoded", token: String? = null): HttpResponse<String> {
        val req = HttpRequest.newBuilder(URI(url)).header("Content-Type", type).POST(HttpRequest.BodyPublishers.ofString(body))
        token?.let { req.header("Authorization", "Bearer $it") }
        return Peer.http.send(req.build(), HttpResponse.BodyHandlers.ofString())
    }

    @Test
    fun aCoachOrderIsPaidOnlyByTheProvidersNotifyOfItsAmount() {
        val coach = Peer.create("教练老周", "MALE")
        coach.call("POST", "kyc/two-factor", """{"certName":"周教练","certNo":"${idNo()}"}""")
        coach.call("POST", "coaches/apply", """{"sportTypes":["TENNIS"],"priceFen":15050,"serviceLat":32.06,"serviceLng":118.78}""")
        // Truncates now to the whole hour and adds 30 hours, so the one-hour slot starts in the
        // future on an hour boundary. For example, 10:25 gives 16:00 the next day.
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 30 * 3_600_000L
        val slot = coach.call("POST", "coaches/me/slots", """{"startAtMillis":$start,"endAtMillis":${start + 3_600_000}}""").getJSONObject("data")
        val buyer = Peer.create("学员小何", "MALE")
        val placed = buyer.call("POST", "coach-orders", """{"slotId":"${slot.getString("id")}"}""").getJSONObject("data")
        val orderId = placed.getJSONObject("order").getString("id")
        val txn = placed.getJSONObject("prepay").getString("paymentTxnId")
        val orderStr = placed.getJSONObject("prepay").getJSONObject("prepayParams").getString("orderStr")
        // The order string is &-joined key=value pairs with URL-encoded values. Each pair is split
        // at its first '=' and the value is decoded.
        val fields = orderStr.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        assertEquals("alipay.trade.app.pay", fields["method"])
        val biz = JSONObject(fields.getValue("biz_content"))
        assertEquals(txn, biz.getString("out_trade_no"))
        // The price of 15050 fen appears in the order as 150.50 yuan.
        assertEquals("150.50", biz.getString("total_amount"))
        // Kept as a lambda so each call queries the payment status again.
        val confirmed = { buyer.call("POST", "payments/$txn/sync-query").getJSONObject("data").getBoolean("confirmed") }

        // The app's own "mock pay" is refused, and a notify of another amount or an unfinished trade pays nothing.
        val simulated = post(Peer.BASE + "payments/$txn/simulate-success", "", "application/json", buyer.token)
        assertEquals(403, simulated.statusCode())
        assertTrue(simulated.body().contains("PAYMENT_SIMULATION_DISABLED"))
        val notify = fields.getValue("notify_url")
        // A notify with the wrong amount, and one with an unfinished trade status, are both
        // answered with failure.
        assertEquals("failure", post(notify, "out_trade_no=$txn&trade_status=TRADE_SUCCESS&total_amount=1.00").body())
        assertEquals("failure", post(notify, "out_trade_no=$txn&trade_status=WAIT_BUYER_PAY&total_amount=150.50").body())
        assertFalse(confirmed())
        assertEquals("CREATED", buyer.call("GET", "coach-orders/$orderId").getJSONObject("data").getString("status"))

        // The notify with the order's own amount and TRADE_SUCCESS pays the order. Only after it
        // do confirmed and the order status change.
        notifyPaid(orderStr)
        assertTrue(confirmed())
        assertEquals("PAID", buyer.call("GET", "coach-orders/$orderId").getJSONObject("data").getString("status"))
        // The coach's first slot is the one created above, now booked by the paid order.
        assertEquals("BOOKED", coach.call("GET", "coaches/me/slots").getJSONArray("data").getJSONObject(0).getString("status"))
    }
}
