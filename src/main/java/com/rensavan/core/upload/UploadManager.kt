/*
 * Uploads local media picked by Uri to object storage through the OSS SDK and returns the URL the
 * server confirms. The public entry points prepare the bytes: raw bytes for video and GIF, a
 * recompressed JPEG for other images, and a scaled first frame for posters. All of them then go
 * through uploadBytes. uploadBytes fetches temporary credentials from stsApi, builds a new
 * OSSClient, puts the object under the returned key prefix, then calls confirm with the key and a
 * SHA-256 hash. confirm is reached only after the put succeeds, and each public method wraps its
 * work in runCatching, so any thrown error becomes a failed Result.
 */
package com.rensavan.core.upload

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.rensavan.R
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no mutable state; each upload builds its own credentials and client, so concurrent uploads
 * share nothing but the injected context and API.
 */
@Singleton
class UploadManager @Inject internal constructor(
    @ApplicationContext private val context: Context,
    private val stsApi: UploadStsApi,
) {

    /**
     * Accepts videos as well as images: the resolver MIME type picks both the extension and
     * whether bytes are re-encoded. For example, "video/mp4" gives mp4 with raw bytes, while
     * "image/png" or an unknown type gives jpg with JPEG re-encoding.
     */
    suspend fun uploadImage(
        uri: Uri,
        biz: BizType,
        onProgress: ((Float) -> Unit)? = null,
    ): Result<UploadResult> = runCatching {
        val mime = context.contentResolver.getType(uri)
        // Comparing with true is needed because getType may return null, which falls through to
        // the jpg branch.
        val isVideo = mime?.startsWith("video/") == true
        val isGif   = mime == "image/gif"
        val ext = when {
            isVideo -> "mp4"
            isGif   -> "gif"
            else    -> "jpg"
        }
        val bytes: ByteArray = when {
            // Reads the whole file into memory; no size limit is applied on this path.
            isVideo || isGif -> context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw SbErrorException(SbError(code = "UPLOAD_LOCAL_READ_FAILED", message = "无法读取本地文件"))
            else -> compressImage(uri)
        }

        uploadBytes(bytes, biz, ext, onProgress)
    }

    suspend fun uploadAvatar(uri: Uri, onProgress: ((Float) -> Unit)? = null): Result<UploadResult> =
        uploadImage(uri, BizType.AVATAR, onProgress)

    /**
     * Extract the first frame of a video as a JPEG poster and upload as IM_IMAGE.
     */
    suspend fun uploadVideoPoster(uri: Uri, onProgress: ((Float) -> Unit)? = null): Result<UploadResult> = runCatching {
        // The retriever is released in finally even if setDataSource throws, and runCatching keeps
        // a release error from hiding the original one.
        val retriever = MediaMetadataRetriever()
        val frame = try {
            retriever.setDataSource(context, uri)
            retriever.getFrameAtTime(0L)
        } finally {
            runCatching { retriever.release() }
        }
        if (frame == null) {
            throw SbErrorException(SbError(code = "POSTER_EXTRACT_FAILED", message = "无法提取视频首帧"))
        }
        // Scale down if too large
        val scaled = if (maxOf(frame.width, frame.height) > 1920) {
            // For example, a 3840x2160 frame gives ratio 0.5 and a 1920x1080 poster.
            val ratio = 1920f / maxOf(frame.width, frame.height)
            android.graphics.Bitmap.createScaledBitmap(
                frame, (frame.width * ratio).toInt(), (frame.height * ratio).toInt(), true
            )
        } else frame
        val bytes = ByteArrayOutputStream().use { stream ->
            scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, stream)
            stream.toByteArray()
        }
        uploadBytes(bytes, BizType.IM_IMAGE, "jpg", onProgress)
    }

    private suspend fun uploadBytes(
        bytes: ByteArray,
        biz: BizType,
        ext: String,
        onProgress: ((Float) -> Unit)?,
    ): UploadResult {
        // Temporary STS credentials scoped to this upload
        val sts = stsApi.sts(StsRequest(biz = biz.name))

        val credential = OSSStsTokenCredentialProvider(
            sts.accessKeyId, sts.accessKeySecret, sts.securityToken
        )
        val ossClient = OSSClient(
            context,
            context.getString(R.string.oss_endpoint, sts.region),
            credential
        )

        // The prefix comes from the server's STS response; the time-plus-random id keeps keys from
        // colliding under that prefix.
        val objectKey = "${sts.objectKeyPrefix}${ulid()}.$ext"
        val sha256 = sha256(bytes)

        val putReq = PutObjectRequest(sts.bucket, objectKey, bytes).apply {
            // Reports the fraction of bytes sent, e.g. 512 of 2048 gives 0.25.
            progressCallback = OSSProgressCallback { _, current, total ->
                onProgress?.invoke(current.toFloat() / total.toFloat())
            }
        }
        // Bridges the SDK callback to a suspension: success resumes, failure resumes with an
        // exception, and coroutine cancellation cancels the OSS task.
        suspendCancellableCoroutine<Unit> { cont ->
            val task = ossClient.asyncPutObject(
                putReq,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(req: PutObjectRequest, result: PutObjectResult) {
                        cont.resume(Unit)
                    }
                    override fun onFailure(req: PutObjectRequest, clientExc: ClientException?, serviceExc: ServiceException?) {
                        // Prefers the client exception's message, then the service error code,
                        // else the literal "unknown".
                        val msg = clientExc?.message ?: serviceExc?.errorCode ?: "unknown"
                        cont.resumeWithException(SbErrorException(SbError(code = "UPLOAD_FAILED", message = msg)))
                    }
                }
            )
            cont.invokeOnCancellation { task.cancel() }
        }

        // Tell the server the object is in place
        val confirm = stsApi.confirm(ConfirmRequest(biz.name, objectKey, sha256))
        // Returns the key echoed by confirm rather than the locally built objectKey.
        return UploadResult(url = confirm.url, objectKey = confirm.objectKey)
    }

    /**
     * Decodes in two passes: bounds only, then a power-of-two subsampled decode, followed by an
     * exact scale to maxDim.
     */
    private fun compressImage(uri: Uri, maxDim: Int = 1920, quality: Int = 85): ByteArray {
        val input = context.contentResolver.openInputStream(uri) ?: throw SbErrorException(SbError(code = "UPLOAD_LOCAL_READ_FAILED", message = "无法读取本地文件"))
        val bytes = input.use { it.readBytes() }

        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // Halve the sample size until both sides fit within twice maxDim
        var sampleSize = 1
        // For example, 8000x6000 with maxDim 1920 (limit 3840): sample size 2 gives 4000 wide,
        // still too big; 4 gives 2000x1500, which stops the loop. The later scale then brings that
        // to 1920x1440.
        while (options.outWidth / sampleSize > maxDim * 2 || options.outHeight / sampleSize > maxDim * 2) sampleSize *= 2

        val opts2 = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // Unreadable image data makes the bounds pass leave the sizes unset, so the loop doesn't
        // run and this decode's null result raises UPLOAD_DECODE_FAILED.
        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts2) ?: throw SbErrorException(SbError(code = "UPLOAD_DECODE_FAILED", message = "图片解码失败"))
        val maxSide = maxOf(bitmap.width, bitmap.height)
        if (maxSide > maxDim) {
            val scale = maxDim.toFloat() / maxSide
            val w = (bitmap.width * scale).toInt()
            val h = (bitmap.height * scale).toInt()
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
        }
        // Output is always JPEG, whatever the source format.
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            out.toByteArray()
        }
    }

    private fun ulid(): String {
        // Base-36 timestamp followed by 10 random hex characters
        val t = System.currentTimeMillis().toString(36)
        // Ids made in the same millisecond differ only by this random part.
        val r = UUID.randomUUID().toString().replace("-", "").take(10)
        return t + r
    }

    private fun sha256(bytes: ByteArray): String {
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(bytes)
        // Each byte becomes two lowercase hex digits, so the result is 64 characters.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
