// The app's backend replacement for tests and local runs: the shared plumbing of every area —
// JSON, the {"data": ...} envelope, the {"error": {...}} shape, settings, ids, and the JWT-shaped
// access tokens with the helpers that read the signed-in user from a request.
package com.rensavan.stub

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respond
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Every field is written, nulls included, so the app's DTOs without defaults always find their keys. */
val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = true; coerceInputValues = true }

fun now(): Long = System.currentTimeMillis()

/** A setting from the environment, e.g. SB_STUB_ACCESS_TTL_SEC; blank counts as unset. */
fun setting(name: String, default: String): String = System.getenv(name)?.takeIf { it.isNotBlank() } ?: default

val random = SecureRandom()

/** Ids that sort as strings in creation order (the app sorts chat messages by id). */
object Ids {
    private val counter = AtomicLong(0)
    fun next(prefix: String): String = prefix + "%09d".format(counter.incrementAndGet())
}

/** Thrown by a handler; answered as {"error": {...}} with [status]. */
class ApiError(
    val status: HttpStatusCode,
    val code: String,
    override val message: String,
    val field: String? = null,
    val retryAfter: Int? = null,
    val extra: Map<String, String>? = null,
) : RuntimeException(message)

fun invalid(message: String, field: String? = null, code: String = "INVALID_PARAMS") =
    ApiError(HttpStatusCode.BadRequest, code, message, field)

fun notFound(message: String) = ApiError(HttpStatusCode.NotFound, "NOT_FOUND", message)

fun unauthorized(message: String) = ApiError(HttpStatusCode.Unauthorized, "UNAUTHORIZED", message)

@Serializable
class Envelope<T>(val data: T, val traceId: String? = null)

@Serializable
class ErrorBody(val code: String, val message: String, val field: String?, val retryAfter: Int?, val extra: Map<String, String>?)

@Serializable
class ErrorEnvelope(val error: ErrorBody, val traceId: String?)

suspend inline fun <reified T> ApplicationCall.ok(data: T) = respond(Envelope(data, request.headers["X-Trace-Id"]))

/** For the app's `Unit` answers: `{"data":{}}` decodes as Unit, `null` would not. */
suspend fun ApplicationCall.okEmpty() = ok(JsonObject(emptyMap()))

suspend fun ApplicationCall.fail(e: ApiError) {
    if (e.status == HttpStatusCode.Unauthorized) response.header(HttpHeaders.WWWAuthenticate, "Bearer")
    respond(e.status, ErrorEnvelope(ErrorBody(e.code, e.message, e.field, e.retryAfter, e.extra), request.headers["X-Trace-Id"]))
}

/** Request body as [T]; a blank body reads as `{}`, so absent fields take their defaults. */
suspend inline fun <reified T> ApplicationCall.body(): T {
    val text = receiveText().ifBlank { "{}" }
    return try {
        json.decodeFromString<T>(text)
    } catch (e: IllegalArgumentException) {
        throw invalid("请求参数有误: ${e.message?.lineSequence()?.firstOrNull()}")
    }
}

fun ApplicationCall.query(name: String): String? = request.queryParameters[name]?.takeIf { it.isNotBlank() }

/** JWT-shaped tokens: base64url(header).base64url({"sub","role","iat","exp"}).HMAC-SHA256, no padding. */
object Tokens {
    private val secret = ByteArray(32).also { random.nextBytes(it) }
    private val b64 = Base64.getUrlEncoder().withoutPadding()
    private val header = b64.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return b64.encodeToString(mac.doFinal(text.toByteArray()))
    }

    fun issue(sub: String, ttlSec: Long, role: String): String {
        val nowSec = now() / 1000
        val payload = buildJsonObject {
            put("sub", sub); put("role", role); put("iat", nowSec); put("exp", nowSec + ttlSec)
            put("jti", Ids.next("t"))
        }
        val body = "$header.${b64.encodeToString(payload.toString().toByteArray())}"
        return "$body.${sign(body)}"
    }

    /** The claims of a token this server signed and that has not expired; else an [ApiError] 401. */
    fun claims(token: String?): JsonObject {
        if (token.isNullOrBlank()) throw unauthorized("请先登录")
        val parts = token.split(".")
        val signed = parts.size == 3 &&
            MessageDigest.isEqual(sign("${parts[0]}.${parts[1]}").toByteArray(), parts[2].toByteArray())
        if (!signed) throw unauthorized("登录状态无效，请重新登录")
        val claims = json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]))).jsonObject
        if (claims["exp"]!!.jsonPrimitive.long * 1000 <= now()) throw unauthorized("登录已过期，请重新登录")
        return claims
    }
}

fun ApplicationCall.bearer(): String? =
    request.headers[HttpHeaders.Authorization]?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

/** The signed-in user of an access token (role "user"), or 401 UNAUTHORIZED. */
fun userOfToken(token: String?): User {
    val claims = Tokens.claims(token)
    if (claims["role"]?.jsonPrimitive?.content != "user") throw unauthorized("请先登录")
    return Users.byId[claims["sub"]!!.jsonPrimitive.content] ?: throw unauthorized("账号不存在，请重新登录")
}

fun ApplicationCall.user(): User = userOfToken(bearer())
