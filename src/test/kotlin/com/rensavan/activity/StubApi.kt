package com.rensavan.activity

import com.rensavan.newPhone
import com.rensavan.smsCode
import org.json.JSONObject
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Another user of the backend replacement, signed in by SMS over HTTP: the other side of a job
 * (a leader whose activity the app's user joins). Answers are the envelopes' data.
 */
class StubUser(val phone: String = newPhone(), nickname: String = "领队阿杰") {
    private val http = HttpClient.newHttpClient()
    private val base = "http://127.0.0.1:${System.getenv("SB_STUB_PORT") ?: "8787"}/api/v1/"
    private var token: String? = null
    val id: String

    init {
        call("POST", "auth/sms-code/send", """{"phone":"$phone"}""")
        val code = (1..50).firstNotNullOfOrNull { smsCode(phone) ?: run { Thread.sleep(100); null } }!!
        val login = call("POST", "auth/sms-login", """{"phone":"$phone","code":"$code"}""")
        token = login.getString("accessToken")
        call("PATCH", "users/me/profile", """{"nickname":"$nickname","gender":"MALE","city":"上海"}""")
        id = call("GET", "users/me").getString("id")
    }

    fun call(method: String, path: String, body: String? = null): JSONObject {
        val req = HttpRequest.newBuilder(URI(base + path)).header("Content-Type", "application/json")
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
        token?.let { req.header("Authorization", "Bearer $it") }
        val text = http.send(req.build(), HttpResponse.BodyHandlers.ofString()).body()
        return JSONObject(text).optJSONObject("data") ?: error("$method $path: $text")
    }

    /** Identity checked (two-factor, name kept) and one emergency contact: what a signup asks for. */
    fun verify(): StubUser = apply {
        call("POST", "kyc/two-factor", """{"certName":"王小明","certNo":"${idNo()}","retainIdentity":true}""")
        call("POST", "me/emergency-contacts", """{"name":"王妈妈","phone":"13800138000"}""")
    }

    /** Identity checked and an Alipay payout account bound: what a paid activity asks of its leader. */
    fun payoutReady(): StubUser = apply {
        verify()
        call("POST", "me/payout-account", """{"realName":"王小明","idNo":"${idNo()}","alipayAccount":"$phone"}""")
    }

    /** Signs this (verified) user up to [activityId] as the signup sheet would. */
    fun signUp(activityId: String) {
        val contact = call("GET", "me/emergency-contacts").getJSONArray("contacts").getJSONObject(0).getString("id")
        call("POST", "activities/$activityId/signup",
            """{"disclaimerSigned":true,"disclaimerVersion":"v1","emergencyContactId":"$contact","identityConsent":true}""")
    }

    /** A published activity of this user's, starting in [hoursAhead] hours; its id. */
    fun publish(title: String, feeFen: Int = 0, hoursAhead: Long = 24, extra: String = ""): String {
        val startAt = System.currentTimeMillis() + hoursAhead * 3_600_000L
        return call("POST", "activities", """{"sportCategory":"RUNNING","title":"$title","startAt":$startAt,"feeFen":$feeFen$extra}""")
            .getString("activityId")
    }
}

/** A mainland ID number with a right check character (ISO 7064). */
fun idNo(body: String = "11010519900307" + (100..999).random()): String {
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    return body + "10X98765432"[body.indices.sumOf { (body[it] - '0') * weights[it] } % 11]
}
