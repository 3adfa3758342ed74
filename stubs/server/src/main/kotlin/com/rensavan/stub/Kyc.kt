// The app's backend replacement for tests and local runs: identity checks (kyc). The mode comes
// from SB_STUB_KYC_MODE. Two-factor checks the ID number's checksum (the public-security name/ID
// service is not reachable here) and raises the user to L2. The national network identity service
// and the face service are not reachable either, so netauth callbacks fail with
// KYC_NETAUTH_FAILED and third-party confirms with KYC_VERIFY_FAILED: no person passes them here.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap

/** KycStatusResponse, KycResultResponse, KycStartResponse, KycRealPersonInitResponse. */
@Serializable
class KycStatus(
    val verifyLevel: String, val method: String?, val verifiedAt: Long?, val mode: String, val identityStored: Boolean,
    val identityMaskedName: String?,
)
@Serializable class KycResult(val verifyLevel: String, val method: String, val verifiedAt: Long)
@Serializable class KycStart(val state: String, val clientId: String, val redirectUri: String, val scope: String, val expiresAt: Long)
@Serializable class KycCertify(val certifyId: String)

/** KycStartRequest, KycCallbackRequest, KycRealPersonInitRequest, KycThirdPartyRequest, KycTwoFactorRequest. */
@Serializable
class KycBody(
    val deviceId: String? = null, val authorizationCode: String? = null, val state: String? = null, val metaInfo: String? = null,
    val certName: String? = null, val certNo: String? = null, val provider: String? = null, val certifyId: String? = null,
    val retainIdentity: Boolean = false,
)

object Kyc {
    /** SIMULATED, TWO_FACTOR or REAL_PERSON; REAL_PERSON refuses two-factor checks. */
    val mode = setting("SB_STUB_KYC_MODE", "TWO_FACTOR")
    private val netauthClientId = setting("SB_STUB_NETAUTH_CLIENT_ID", "sb-stub")
    private val netauthRedirect = setting("SB_STUB_NETAUTH_REDIRECT_URI", "sportbuddy://kyc/netauth")
    private const val TTL_MS = 10 * 60_000L
    private const val CHECK_CHARS = "10X98765432"
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    class Record(val method: String, val verifiedAt: Long, val maskedName: String?)
    /** User id → the check that raised the user to L2. */
    val records = ConcurrentHashMap<String, Record>()

    /** netauth state or certifyId → (user id, expiry). */
    private val pending = ConcurrentHashMap<String, Pair<String, Long>>()

    fun open(userId: String): String =
        List(2) { random.nextLong().toULong().toString(16) }.joinToString("").also { pending[it] = userId to now() + TTL_MS }

    /** Consumes [token] if it was opened for [userId] and is still live. */
    fun take(token: String?, userId: String): Boolean =
        token != null && pending.remove(token)?.let { it.first == userId && it.second > now() } == true

    fun start(userId: String) = KycStart(open(userId), netauthClientId, netauthRedirect, "netid", now() + TTL_MS)

    /** A mainland 18-character ID number: 17 digits and the ISO 7064 check character. */
    fun checkCertNo(raw: String?): String {
        val s = raw?.trim()?.uppercase() ?: ""
        val ok = s.length == 18 && s.take(17).all { it in '0'..'9' } &&
            CHECK_CHARS[(0 until 17).sumOf { (s[it] - '0') * WEIGHTS[it] } % 11] == s[17]
        return if (ok) s else throw invalid("身份证号有误，请检查", "certNo")
    }

    fun checkName(raw: String?): String =
        raw?.trim()?.takeIf { it.length in 2..30 } ?: throw invalid("请输入真实姓名", "certName")

    fun status(user: User): KycStatus {
        val r = records[user.id]
        return KycStatus(user.verifyLevel, r?.method, r?.verifiedAt, mode, r?.maskedName != null, r?.maskedName)
    }
}

fun Route.kycRoutes() {
    get("kyc/status") { call.ok(Kyc.status(call.user())) }
    post("kyc/netauth/start") {
        val user = call.user()
        call.body<KycBody>()
        call.ok(Kyc.start(user.id))
    }
    post("kyc/netauth/callback") {
        val user = call.user()
        val b = call.body<KycBody>()
        if (b.authorizationCode.isNullOrBlank()) throw invalid("缺少授权码", "authorizationCode")
        if (!Kyc.take(b.state, user.id)) throw invalid("核验会话已失效，请重新开始", "state")
        throw invalid("网络身份认证未通过", "authorizationCode", "KYC_NETAUTH_FAILED")
    }
    post("kyc/realperson/init") {
        val user = call.user()
        val b = call.body<KycBody>()
        if (b.metaInfo.isNullOrBlank()) throw invalid("缺少认证组件信息", "metaInfo")
        Kyc.checkName(b.certName)
        Kyc.checkCertNo(b.certNo)
        call.ok(KycCertify(Kyc.open(user.id)))
    }
    post("kyc/third-party/confirm") {
        val user = call.user()
        val b = call.body<KycBody>()
        if (b.provider != "ALIYUN") throw invalid("不支持的认证服务: ${b.provider}", "provider")
        if (!Kyc.take(b.certifyId, user.id)) throw invalid("认证已超时，请重新开始", "certifyId", "KYC_CERTIFY_INVALID")
        throw invalid("实名认证未通过", "certifyId", "KYC_VERIFY_FAILED")
    }
    post("kyc/two-factor") {
        val user = call.user()
        val b = call.body<KycBody>()
        if (Kyc.mode == "REAL_PERSON") throw ApiError(HttpStatusCode.Forbidden, "KYC_MODE_NOT_ALLOWED", "请完成人脸核验")
        val name = Kyc.checkName(b.certName)
        Kyc.checkCertNo(b.certNo)
        val record = Kyc.Record("ID_TWO_FACTOR", now(), if (b.retainIdentity) name.take(1) + "*".repeat(name.length - 1) else null)
        synchronized(user) {
            Kyc.records[user.id] = record
            if (user.verifyLevel < "L2") user.verifyLevel = "L2"
        }
        call.ok(KycResult(user.verifyLevel, record.method, record.verifiedAt))
    }
}
