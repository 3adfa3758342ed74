// The app's backend replacement for tests and local runs: uploads — STS credentials for one biz
// (bucket SB_STUB_OSS_BUCKET, region SB_STUB_OSS_REGION), the OSS object store in memory and the
// confirm step. OSS PUTs are checked like OSS does (live STS token, key inside its prefix, the V1
// "OSS ak:signature" header) and served at /oss/{bucket}/{key}, path style /{bucket}/{key} and
// virtual-host style {bucket}.{host}/{key}; a GET of the same address serves the bytes back.
// Confirm checks that the object was PUT and that its sha256 matches.
package com.rensavan.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.plugins.origin
import io.ktor.server.request.host
import io.ktor.server.request.receive
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** StsRequest, StsResponse, ConfirmRequest, ConfirmResponse (feature/upload and core/upload alike). */
@Serializable class StsBody(val biz: String? = null)
@Serializable
class Sts(
    val stsToken: String, val accessKeyId: String, val accessKeySecret: String, val securityToken: String, val bucket: String,
    val region: String, val expireAt: Long, val objectKeyPrefix: String,
)
@Serializable class ConfirmBody(val biz: String? = null, val objectKey: String? = null, val sha256: String? = null)
@Serializable class Confirmed(val url: String, val objectKey: String)

object Oss {
    val bucket = setting("SB_STUB_OSS_BUCKET", "sb-stub")
    private val region = setting("SB_STUB_OSS_REGION", "oss-cn-hangzhou")
    private val ttlMs = setting("SB_STUB_STS_TTL_SEC", "900").toLong() * 1000
    /** The app's BizType names. */
    private val BIZ = setOf("AVATAR", "IM_IMAGE", "IM_VIDEO", "SOS_IMAGE", "PROFILE_BG", "VENUE_DYNAMIC", "CHAT_BG", "ACTIVITY_IMAGE")

    /** Security token → the credentials issued with it. */
    private val creds = ConcurrentHashMap<String, Sts>()

    class Object(val bytes: ByteArray, val contentType: String?, val sha256: String)
    /** Object key → object. */
    val objects = ConcurrentHashMap<String, Object>()

    fun checkBiz(biz: String?): String = biz?.takeIf { it in BIZ } ?: throw invalid("未知的上传业务: $biz", "biz", "UPLOAD_BIZ_UNKNOWN")

    fun prefix(userId: String, biz: String) = "${biz.lowercase()}/$userId/"

    fun issue(userId: String, biz: String): Sts {
        fun secret(bytes: Int) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))
        val token = secret(48)
        return Sts(token, "STS." + secret(12), secret(24), token, bucket, region, now() + ttlMs, prefix(userId, biz))
            .also { creds[token] = it }
    }

    /** The object key a request addresses, or null when it names no object of this bucket. */
    fun key(call: ApplicationCall): String? {
        val path = call.parameters.getAll("path").orEmpty().joinToString("/")
        return when {
            call.request.host().startsWith("$bucket.") -> path
            path.startsWith("oss/$bucket/") -> path.removePrefix("oss/$bucket/")
            else -> path.removePrefix("$bucket/").takeIf { it != path }
        }?.takeIf { it.isNotEmpty() }
    }

    /** OSS's error code for a PUT it would refuse, or null when the credentials and signature hold. */
    fun refusal(call: ApplicationCall, key: String): String? {
        val h = call.request.headers
        val c = creds[h["x-oss-security-token"] ?: ""] ?: return "InvalidAccessKeyId"
        if (c.expireAt <= now()) return "SecurityTokenExpired"
        if (!key.startsWith(c.objectKeyPrefix)) return "AccessDenied"
        val ossHeaders = h.names().map { it.lowercase() }.filter { it.startsWith("x-oss-") }.sorted()
            .joinToString("") { "$it:${h[it]!!.trim()}\n" }
        val toSign = "PUT\n${h["Content-MD5"] ?: ""}\n${h[HttpHeaders.ContentType] ?: ""}\n${h[HttpHeaders.Date] ?: ""}\n$ossHeaders/$bucket/$key"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(c.accessKeySecret.toByteArray(), "HmacSHA1")) }
        val expected = "OSS ${c.accessKeyId}:" + Base64.getEncoder().encodeToString(mac.doFinal(toSign.toByteArray()))
        return if (h[HttpHeaders.Authorization] == expected) null else "SignatureDoesNotMatch"
    }
}

private fun hex(algorithm: String, bytes: ByteArray) =
    MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }

/** OSS's error reply: an XML body the OSS SDK reads its code from. */
private suspend fun ApplicationCall.ossError(status: HttpStatusCode, code: String) = respondText(
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>$code</Code><Message>$code</Message></Error>",
    ContentType.Application.Xml, status,
)

fun Route.uploadRoutes() {
    post("upload/sts") {
        val user = call.user()
        call.ok(Oss.issue(user.id, Oss.checkBiz(call.body<StsBody>().biz)))
    }
    post("upload/confirm") {
        val user = call.user()
        val b = call.body<ConfirmBody>()
        val biz = Oss.checkBiz(b.biz)
        val key = b.objectKey?.takeIf { it.startsWith(Oss.prefix(user.id, biz)) }
            ?: throw invalid("文件路径有误", "objectKey", "UPLOAD_FAILED")
        val obj = Oss.objects[key] ?: throw invalid("文件尚未上传", "objectKey", "UPLOAD_FAILED")
        if (!obj.sha256.equals(b.sha256?.trim(), ignoreCase = true)) throw invalid("文件校验失败，请重新上传", "sha256", "UPLOAD_FAILED")
        val o = call.request.origin
        call.ok(Confirmed("${o.scheme}://${o.serverHost}:${o.serverPort}/oss/${Oss.bucket}/$key", key))
    }
}

/** The object store's own addresses, outside /api/v1. */
fun Route.ossRoutes() {
    route("/{path...}") {
        put {
            val key = Oss.key(call) ?: return@put call.ossError(HttpStatusCode.NotFound, "NoSuchBucket")
            Oss.refusal(call, key)?.let { return@put call.ossError(HttpStatusCode.Forbidden, it) }
            val bytes = call.receive<ByteArray>()
            Oss.objects[key] = Oss.Object(bytes, call.request.headers[HttpHeaders.ContentType], hex("SHA-256", bytes))
            call.response.header(HttpHeaders.ETag, "\"${hex("MD5", bytes).uppercase()}\"")
            call.respondText("")
        }
        get {
            val obj = Oss.key(call)?.let { Oss.objects[it] } ?: return@get call.ossError(HttpStatusCode.NotFound, "NoSuchKey")
            call.respondBytes(obj.bytes, obj.contentType?.let(ContentType::parse))
        }
    }
}
