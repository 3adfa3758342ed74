/*
 * Uploads bytes straight to OSS with temporary credentials and returns the URL the backend
 * confirms. upload gets credentials, builds a unique object key and a signed PUT, sends it on a
 * freshly created client that it closes afterwards, and then reports the key and SHA-256 to the
 * backend. Only the credential and confirm calls are retried. The PUT is attempted once, and a
 * non-success status ends the upload before confirm.
 */
package com.rensavan.feature.upload

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.platform.epochMillis
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.time.DayOfWeek
import kotlin.io.encoding.Base64
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.kotlincrypto.hash.sha2.SHA256
import org.kotlincrypto.macs.hmac.sha1.HmacSHA1

/**
 * 客户端直传全通路：
 *
 *   1. remote.sts(biz) — 拿临时凭证
 *   2. 计算 sha256 → objectKey = `<prefix><ULID>.<ext>`
 *   3. HMAC-SHA1 Authorization：
 *      `OSS <ak>:<base64(HMAC-SHA1(secret, "PUT\n\n<type>\n<date>\nx-oss-security-token:<token>\n/<bucket>/<key>"))>`
 *   4. Ktor → `https://<bucket>.<region>.aliyuncs.com/<key>`（设置 oss_object_url）PUT（带 x-oss-security-token / Date / Authorization）
 *   5. 成功 → remote.confirm 报 sha256
 *
 * sts 与 confirm 失败时重试。
 */
class OssUploader(
    private val remote: UploadRemote,
    private val ossClientFactory: () -> HttpClient,
    /** OSS 对象地址模板：%1$s = bucket，%2$s = region，%3$s = objectKey。 */
    private val ossObjectUrl: String,
) {

    /**
     * Returns the url from the confirm response. The ext argument is appended after a dot, so it
     * must not carry its own dot.
     */
    suspend fun upload(
        bytes: ByteArray,
        ext: String,
        biz: String,
        contentType: String,
    ): String {
        val sts = retrying { remote.sts(biz) }
        val objectKey = sts.objectKeyPrefix + ulid() + "." + ext
        val sha = sha256Hex(bytes)
        // url := ossObjectUrl（设置 oss_object_url，默认 https://<bucket>.<region>.aliyuncs.com/<key>，虚拟托管风格）
        val url = ossObjectUrl.format(sts.bucket, sts.region, objectKey)
        // The date is computed once because the signed string and the Date header must carry the
        // identical text.
        val date = rfc1123(epochMillis())
        val securityToken = sts.securityToken
        val canonicalizedHeaders = "x-oss-security-token:$securityToken\n"
        val canonicalizedResource = "/${sts.bucket}/$objectKey"
        // The blank second line is the unused Content-MD5 slot. The signed content type has to
        // match the Content-Type header the server receives, or the signature check fails.
        val stringToSign = "PUT\n\n$contentType\n$date\n$canonicalizedHeaders$canonicalizedResource"
        val signAlgo = HmacSHA1(sts.accessKeySecret.encodeToByteArray())
        val mac = signAlgo.doFinal(stringToSign.encodeToByteArray())
        val auth = "OSS ${sts.accessKeyId}:${mac.base64()}"

        // A new client is created per upload. The finally block closes it even when the PUT or
        // reading the body throws.
        val client = ossClientFactory()
        try {
            val resp = client.put(url) {
                header(HttpHeaders.Date, date)
                header("x-oss-security-token", securityToken)
                header(HttpHeaders.Authorization, auth)
                contentType(ContentType.parse(contentType))
                setBody(bytes)
            }
            // The body is read before the status check so the error message can quote its first
            // 300 characters.
            val text = resp.bodyAsText()
            if (!resp.status.isSuccess()) {
                throw SbErrorException(
                    SbError(
                        code = "UPLOAD_FAILED",
                        message = "OSS ${resp.status}: ${text.take(300)}",
                    ),
                )
            }
        } finally {
            client.close()
        }

        // By this point the object already sits in OSS, so a confirm failure after three attempts
        // propagates with the object stored but unreported.
        val confirmed = retrying {
            remote.confirm(ConfirmRequest(biz = biz, objectKey = objectKey, sha256 = sha))
        }
        return confirmed.url
    }

    /**
     * Makes up to times attempts. With the default of 3, it waits 600 ms after the first failure
     * and 1200 ms after the second, with no wait after the last one. It then rethrows the last
     * exception.
     */
    private suspend fun <T> retrying(times: Int = 3, block: suspend () -> T): T {
        var last: Throwable? = null
        repeat(times) { i ->
            try {
                return block()
            } catch (t: Throwable) {
                last = t
                if (i < times - 1) delay((i + 1) * 600L)
            }
        }
        // The fallback exception is reached only when times is zero or negative.
        throw last ?: IllegalStateException("retrying failed without exception")
    }

    /**
     * A base36 timestamp has variable length (36 ms gives "10"), and 10 hex characters from a
     * random UUID follow it.
     */
    private fun ulid(): String {
        // 简化 ULID-like：base36 时间戳 + 随机 UUID 去掉 "-" 后的前 10 位
        val ts = epochMillis().toString(36)
        val rnd = Uuid.random().toString().replace("-", "").take(10)
        return "$ts$rnd"
    }

    /**
     * Masking with 0xFF maps signed bytes to 0..255, so -1 becomes "ff". The padding keeps 10 as
     * "0a", which gives exactly 64 characters.
     */
    private fun sha256Hex(b: ByteArray): String =
        SHA256().digest(b).joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }

    private fun ByteArray.base64(): String = Base64.encode(this)

    /**
     * Formats the time in UTC as "Ddd, DD Mon YYYY HH:MM:SS GMT", and single digits are
     * zero-padded, so day 7 prints as "07".
     */
    private fun rfc1123(ms: Long): String {
        val dt = ms.let { Instant.fromEpochMilliseconds(it) }.toLocalDateTime(TimeZone.UTC)
        // Sunday is the only day left for the else branch.
        val weekday = when (dt.dayOfWeek) {
            DayOfWeek.MONDAY -> "Mon"; DayOfWeek.TUESDAY -> "Tue"; DayOfWeek.WEDNESDAY -> "Wed"
            DayOfWeek.THURSDAY -> "Thu"; DayOfWeek.FRIDAY -> "Fri"; DayOfWeek.SATURDAY -> "Sat"
            else -> "Sun"
        }
        val month = when (dt.monthNumber) {
            1 -> "Jan"; 2 -> "Feb"; 3 -> "Mar"; 4 -> "Apr"; 5 -> "May"; 6 -> "Jun"
            7 -> "Jul"; 8 -> "Aug"; 9 -> "Sep"; 10 -> "Oct"; 11 -> "Nov"; else -> "Dec"
        }
        return "$weekday, ${dt.dayOfMonth.toString().padStart(2, '0')} $month ${dt.year} " +
            "${dt.hour.toString().padStart(2, '0')}:" +
            "${dt.minute.toString().padStart(2, '0')}:" +
            "${dt.second.toString().padStart(2, '0')} GMT"
    }
}
