package com.rensavan.im

import com.rensavan.newPhone
import com.rensavan.smsCode
import org.json.JSONObject
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.WebSocket
import java.util.Base64
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** One user of the backend replacement, driven over its HTTP API and /ws/im from the test. */
class Peer(val token: String, val phone: String = "") {
    val id: String = JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).getString("sub")

    fun call(method: String, path: String, body: Any? = null): JSONObject {
        val req = HttpRequest.newBuilder(URI(BASE + path)).header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
            .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it.toString()) } ?: HttpRequest.BodyPublishers.noBody())
        val res = http.send(req.build(), java.net.http.HttpResponse.BodyHandlers.ofString())
        return JSONObject(res.body().ifBlank { "{}" }).also { check(res.statusCode() < 300) { "$method $path: ${res.body()}" } }
    }

    /** Raises the user to L2 by the two-factor identity check. */
    fun verify() = apply { call("POST", "kyc/two-factor", JSONObject().put("certName", "测试用户").put("certNo", "11010519491231002X")) }

    /** Opens /ws/im; frames arrive in [frames]. */
    fun socket(): Socket = Socket(token)

    companion object {
        const val BASE = "http://localhost:8787/api/v1/"
        val http: HttpClient = HttpClient.newHttpClient()

        private fun post(path: String, body: JSONObject): JSONObject {
            val req = HttpRequest.newBuilder(URI(BASE + path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build()
            return JSONObject(http.send(req, java.net.http.HttpResponse.BodyHandlers.ofString()).body())
        }

        /** A new user logged in by SMS over HTTP, with a profile (nickname, gender, 上海). */
        fun create(nickname: String, gender: String = "FEMALE"): Peer {
            val phone = newPhone()
            post("auth/sms-code/send", JSONObject().put("phone", phone))
            val deadline = System.currentTimeMillis() + 10_000
            while (smsCode(phone) == null && System.currentTimeMillis() < deadline) Thread.sleep(100)
            val login = post("auth/sms-login", JSONObject().put("phone", phone).put("code", smsCode(phone)))
            return Peer(login.getJSONObject("data").getString("accessToken"), phone).also {
                it.call("PATCH", "users/me/profile", JSONObject().put("nickname", nickname).put("gender", gender).put("city", "上海"))
            }
        }
    }
}

/** The peer's /ws/im connection: every frame it gets, as {"event","data"} objects. */
class Socket(token: String) : WebSocket.Listener {
    val frames = LinkedBlockingQueue<JSONObject>()
    private val text = StringBuilder()
    val ws: WebSocket = Peer.http.newWebSocketBuilder()
        .buildAsync(URI("ws://localhost:8787/ws/im?token=$token"), this).get(10, TimeUnit.SECONDS)

    override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        text.append(data)
        if (last) { frames += JSONObject(text.toString()); text.setLength(0) }
        webSocket.request(1)
        return null
    }

    fun send(event: String, data: JSONObject) { ws.sendText(JSONObject().put("event", event).put("data", data).toString(), true).get() }

    /** The next frame of [event] within 15 s that [match] accepts. */
    fun await(event: String, match: (JSONObject) -> Boolean = { true }): JSONObject {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            val left = deadline - System.currentTimeMillis()
            val f = frames.poll(left.coerceAtLeast(0), TimeUnit.MILLISECONDS) ?: error("no $event in 15 s")
            if (f.optString("event") == event && match(f.getJSONObject("data"))) return f.getJSONObject("data")
        }
    }

    fun close() { ws.abort() }
}

/** A mainland ID number with a right check character (ISO 7064). */
fun idNo(body: String = "11010519900307" + (100..999).random()): String {
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    return body + "10X98765432"[body.indices.sumOf { (body[it] - '0') * weights[it] } % 11]
}

/** A 1:1 conversation of [a] and [b], opened the way the server opens one: [a] invites, [b] accepts. */
fun openConversation(a: Peer, b: Peer): String {
    a.verify()
    val id = a.call("POST", "invites", JSONObject().put("toUserId", b.id).put("sportType", "RUNNING")).getJSONObject("data").getString("id")
    return b.call("POST", "invites/$id/accept").getJSONObject("data").getString("conversationId")
}
