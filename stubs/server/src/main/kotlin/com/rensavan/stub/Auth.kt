// The app's backend replacement for tests and local runs: sign-in — SMS codes (printed to stdout
// as the SMS gateway's stand-in), SMS login, carrier one-click login (not verifiable here), guest
// tokens — plus refresh-token sessions, refresh and logout.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

@Serializable class SmsSendBody(val phone: String? = null, val scene: String = "login")
@Serializable class SmsSent(val retryAfter: Int)
@Serializable class SmsLoginBody(val phone: String? = null, val code: String? = null, val deviceId: String? = null)
@Serializable class OperatorLoginBody(val sdkToken: String? = null, val deviceId: String? = null)
@Serializable class RefreshBody(val refreshToken: String? = null)
@Serializable class GuestBody(val deviceId: String? = null)

/** SmsLoginResponse / OperatorLoginResponse. */
@Serializable
class LoginAnswer(val accessToken: String, val refreshToken: String, val expiresIn: Long, val isNewUser: Boolean, val profile: MeView)

/** RefreshTokenResponse (expiresAt in epoch millis). */
@Serializable class Refreshed(val accessToken: String, val refreshToken: String, val expiresAt: Long)

/** GuestTokenDto. */
@Serializable class GuestToken(val accessToken: String, val expiresIn: Long)

object Sessions {
    val accessTtlSec = setting("SB_STUB_ACCESS_TTL_SEC", "7200").toLong()
    private val refreshTtlMs = setting("SB_STUB_REFRESH_TTL_SEC", "2592000").toLong() * 1000
    /** A rotated refresh token stays usable this long, so two refreshes racing each other both succeed. */
    private const val ROTATION_GRACE_MS = 60_000L

    class Refresh(val userId: String, @Volatile var expiresAt: Long)
    private val refresh = ConcurrentHashMap<String, Refresh>()

    fun open(userId: String): Pair<String, String> {
        val token = Ids.next("r") + "." + List(4) { random.nextLong().toULong().toString(36) }.joinToString("")
        refresh[token] = Refresh(userId, now() + refreshTtlMs)
        return Tokens.issue(userId, accessTtlSec, "user") to token
    }

    /** Swaps a live refresh token for a new pair; the old one dies after the grace period. */
    fun rotate(token: String?): Refreshed {
        val old = token?.let { refresh[it] }?.takeIf { it.expiresAt > now() && Users.byId[it.userId] != null }
            ?: throw unauthorized("登录已过期，请重新登录")
        old.expiresAt = minOf(old.expiresAt, now() + ROTATION_GRACE_MS)
        val (access, fresh) = open(old.userId)
        return Refreshed(access, fresh, now() + accessTtlSec * 1000)
    }

    fun close(token: String) { refresh.remove(token) }

    fun closeAll(userId: String) { refresh.values.removeIf { it.userId == userId } }
}

object Sms {
    val resendSec = setting("SB_STUB_SMS_RESEND_SEC", "60").toInt()
    private val ttlMs = setting("SB_STUB_SMS_TTL_SEC", "300").toLong() * 1000
    private const val MAX_WRONG = 5
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    class Code(val code: String, val sentAt: Long) { var wrong = 0 }
    private val codes = ConcurrentHashMap<String, Code>()

    fun checkPhone(phone: String?): String =
        phone?.trim()?.takeIf { PHONE.matches(it) } ?: throw invalid("请输入正确的 11 位手机号", "phone", "AUTH_PHONE_INVALID")

    fun send(phone: String): Int = synchronized(this) {
        val waited = (now() - (codes[phone]?.sentAt ?: 0)) / 1000
        if (waited < resendSec) {
            val left = (resendSec - waited).toInt()
            throw ApiError(HttpStatusCode.TooManyRequests, "RATE_LIMITED", "验证码发送太频繁，请 ${left} 秒后再试", "phone", left)
        }
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[phone] = Code(code, now())
        println("SMS code for $phone: $code")
        System.out.flush()
        resendSec
    }

    /** Consumes the phone's code if [given] matches; wrong, expired or missing codes are AUTH_CODE_INVALID. */
    fun verify(phone: String, given: String?) = synchronized(this) {
        val c = codes[phone] ?: throw invalid("请先获取验证码", "code", "AUTH_CODE_INVALID")
        if (now() - c.sentAt > ttlMs) {
            codes.remove(phone)
            throw invalid("验证码已过期，请重新获取", "code", "AUTH_CODE_INVALID")
        }
        if (given?.trim() != c.code) {
            if (++c.wrong >= MAX_WRONG) codes.remove(phone)
            throw invalid(if (c.wrong >= MAX_WRONG) "验证码错误次数过多，请重新获取" else "验证码错误", "code", "AUTH_CODE_INVALID")
        }
        codes.remove(phone)
    }
}

fun Route.authRoutes() {
    post("auth/sms-code/send") {
        val body = call.body<SmsSendBody>()
        call.ok(SmsSent(Sms.send(Sms.checkPhone(body.phone))))
    }
    post("auth/sms-login") {
        val body = call.body<SmsLoginBody>()
        val phone = Sms.checkPhone(body.phone)
        Sms.verify(phone, body.code)
        val (user, created) = Users.signIn(phone)
        val (access, refresh) = Sessions.open(user.id)
        call.ok(LoginAnswer(access, refresh, Sessions.accessTtlSec, created, user.view()))
    }
    post("auth/operator-login") {
        // The carrier's number-auth service that would turn sdkToken into a phone number is not
        // reachable from this machine, so no token can be verified.
        val body = call.body<OperatorLoginBody>()
        val why = if (body.sdkToken.isNullOrBlank()) "缺少一键登录凭证" else "本机号码校验失败，请使用验证码登录"
        throw invalid(why, "sdkToken", "AUTH_OPERATOR_FAILED")
    }
    post("auth/refresh") {
        call.ok(Sessions.rotate(call.body<RefreshBody>().refreshToken))
    }
    post("auth/logout") {
        call.body<RefreshBody>().refreshToken?.let { Sessions.close(it) }
        call.okEmpty()
    }
    post("auth/guest") {
        val body = call.body<GuestBody>()
        val ttl = Sessions.accessTtlSec
        call.ok(GuestToken(Tokens.issue("guest-" + (body.deviceId ?: Ids.next("d")), ttl, "guest"), ttl))
    }
}
