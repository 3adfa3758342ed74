package com.rensavan.pay

import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.AlipayPayResult
import com.rensavan.feature.payment.alipay.mapAlipayResultStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * The payment provider, played by the test (the only place a payment may be made paid): bound in the app's
 * Koin as its [AlipayPayLauncher], it takes the order string the server made, tells the server the trade
 * succeeded the way Alipay does (its async notify to the order's notify_url: out_trade_no, trade_no,
 * trade_status, total_amount) and answers the app 9000 (success).
 */
class PaidProvider : AlipayPayLauncher {
    override val supported = true

    override suspend fun pay(orderStr: String): AlipayPayResult = withContext(Dispatchers.IO) {
        notifyPaid(orderStr)
        AlipayPayResult(mapAlipayResultStatus("9000"), "")
    }

    companion object {
        /** Binds a new provider as the app's payment launcher (once the app has started Koin, before the pay screen opens). */
        fun bind(): PaidProvider = PaidProvider().also { p -> loadKoinModules(module { single<AlipayPayLauncher> { p } }) }
    }
}

/**
 * What the provider does once the payer has paid [orderStr] (an order string the server made): its async notify to
 * the order's notify_url says the trade succeeded for the whole amount. Returns the payment's id (out_trade_no).
 */
fun notifyPaid(orderStr: String): String {
    val fields = orderStr.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    val biz = JSONObject(fields.getValue("biz_content"))
    val form = mapOf(
        "out_trade_no" to biz.getString("out_trade_no"), "trade_no" to "2026" + System.nanoTime(), "trade_status" to "TRADE_SUCCESS",
        "total_amount" to biz.getString("total_amount"),
    ).entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, Charsets.UTF_8) }
    val req = HttpRequest.newBuilder(URI(fields.getValue("notify_url")))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build()
    val answer = HttpClient.newHttpClient().send(req, HttpResponse.BodyHandlers.ofString()).body()
    check(answer == "success") { "notify of ${biz.getString("out_trade_no")}: $answer" }
    return biz.getString("out_trade_no")
}
