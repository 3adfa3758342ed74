/*
 * Turns a gallery pick, a camera photo or a camera video into an upload and reports it to the
 * caller. Each path calls onUploading(true) before it starts and onUploading(false) before it
 * calls onResult. The camera paths share two remembered Uri holders. Each holder is filled just
 * before its launcher starts and read back in that launcher's callback. A third holder records
 * which capture is waiting on the camera permission request.
 */
package com.rensavan.feature.im.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.rensavan.core.upload.BizType
import com.rensavan.core.upload.UploadManager
import com.rensavan.feature.profile.avatar.resolveBizType
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import java.io.File

@Composable
fun rememberMediaSender(
    onUploading: (Boolean) -> Unit,
    onResult: (Result<UploadedMedia>) -> Unit,
    imageBiz: String = "IM_IMAGE",
): MediaSenderControls {
    val koinScope = currentKoinScope()
    // Keyed on koinScope, so UploadManager is looked up again only when the Koin scope changes,
    // not on every recomposition.
    val uploadManager = remember(koinScope) { koinScope.get<UploadManager>() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val pickLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        val mime = context.contentResolver.getType(uri)
        // A null MIME type falls through to the image branch, so unknown types are uploaded as
        // images.
        if (mime != null && mime.startsWith("video/")) {
            // 拦截超过 15 秒的视频
            val durationMs = runCatching {
                val mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(context, uri)
                    val str = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    str?.toLongOrNull() ?: 0L
                } finally { runCatching { mmr.release() } }
            }.getOrDefault(0L)
            // The limit is strict: 15000 ms is accepted and 15001 ms is rejected with a toast,
            // without touching the upload state or onResult.
            if (durationMs > 15_000L) {
                Toast.makeText(context, "视频不能超过15秒", Toast.LENGTH_SHORT).show()
                return@rememberLauncherForActivityResult
            }
            onUploading(true)
            scope.launch {
                // The video and its poster are uploaded one after the other. The poster upload
                // runs even if the video upload failed.
                val videoRes = uploadManager.uploadImage(uri, BizType.IM_VIDEO)
                val posterRes = uploadManager.uploadVideoPoster(uri)
                onUploading(false)
                // If the video fails, that failure is reported. If the video succeeds but the
                // poster fails, mapCatching turns the exception from getOrThrow into the reported
                // failure.
                onResult(videoRes.mapCatching {
                    UploadedMedia("VIDEO", it.url, posterRes.getOrThrow().url)
                })
            }
        } else {
            onUploading(true)
            scope.launch {
                // When the biz name cannot be resolved, the spinner is cleared and the error is
                // reported, and no upload is attempted.
                val biz = resolveBizType(imageBiz).getOrElse {
                    onUploading(false)
                    onResult(Result.failure(it))
                    return@launch
                }
                val res = uploadManager.uploadImage(uri, biz)
                onUploading(false)
                onResult(res.map { UploadedMedia("IMAGE", it.url) })
            }
        }
    }

    // 拍照：TakePicture 需要一个预先创建并 FileProvider 映射的 Uri
    val pendingPhotoUri = remember { mutableStateOf<Uri?>(null) }
    val takePhotoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (!success) return@rememberLauncherForActivityResult
        // If no Uri was recorded, the callback returns before onUploading(true), so the caller
        // sees neither a spinner nor a result.
        val uri = pendingPhotoUri.value ?: return@rememberLauncherForActivityResult
        onUploading(true)
        scope.launch {
            val biz = resolveBizType(imageBiz).getOrElse {
                onUploading(false)
                onResult(Result.failure(it))
                return@launch
            }
            val r = uploadManager.uploadImage(uri, biz)
            onUploading(false)
            onResult(r.map { UploadedMedia("IMAGE", it.url) })
        }
    }

    // 录像：CaptureVideo + 预先创建的 Uri
    val pendingVideoUri = remember { mutableStateOf<Uri?>(null) }
    val captureVideoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CaptureVideo()
    ) { success ->
        if (!success) return@rememberLauncherForActivityResult
        val uri = pendingVideoUri.value ?: return@rememberLauncherForActivityResult
        onUploading(true)
        scope.launch {
            // Same sequence as the picked-video branch, but with no duration limit on camera
            // recordings.
            val v = uploadManager.uploadImage(uri, BizType.IM_VIDEO)
            val p = uploadManager.uploadVideoPoster(uri)
            onUploading(false)
            onResult(v.mapCatching { UploadedMedia("VIDEO", it.url, p.getOrThrow().url) })
        }
    }

    // 相机权限请求（在用户点击拍照/录像时才请求）
    val pendingCapture = remember { mutableStateOf<String?>(null) } // "photo" | "video"
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        val pending = pendingCapture.value
        // The request is cleared before dispatch, so a later permission result cannot replay an
        // old capture. When permission is denied, nothing is launched or reported.
        pendingCapture.value = null
        if (granted) {
            when (pending) {
                "photo" -> launchTakePhoto(context, takePhotoLauncher, pendingPhotoUri)
                "video" -> launchCaptureVideo(context, captureVideoLauncher, pendingVideoUri)
            }
        }
    }

    // Allowing both images and videos is what makes the MIME check in the pick callback necessary.
    val pickMedia: () -> Unit = {
        pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
    }
    // When the permission is missing, the kind of capture is saved first, so the permission
    // callback can start it once access is granted.
    val capturePhoto: () -> Unit = {
        if (hasCameraPermission(context)) launchTakePhoto(context, takePhotoLauncher, pendingPhotoUri)
        else { pendingCapture.value = "photo"; permLauncher.launch(Manifest.permission.CAMERA) }
    }
    val captureVideo: () -> Unit = {
        if (hasCameraPermission(context)) launchCaptureVideo(context, captureVideoLauncher, pendingVideoUri)
        else { pendingCapture.value = "video"; permLauncher.launch(Manifest.permission.CAMERA) }
    }

    return MediaSenderControls(
        pickMedia,
        capturePhoto,
        captureVideo
    )
}

/**
 * A fresh temp file is created for every shot, and its content Uri is stored before the camera app
 * starts so the result callback can find it.
 */
private fun launchTakePhoto(
    context: Context,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingUri: MutableState<Uri?>
) {
    val file = File.createTempFile("cam_", ".jpg", context.cacheDir)
    // This needs a FileProvider declared with this authority whose paths cover cacheDir. Otherwise
    // getUriForFile throws an IllegalArgumentException.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    pendingUri.value = uri
    launcher.launch(uri)
}

/**
 * Mirrors launchTakePhoto but creates an .mp4 file for CaptureVideo. Any earlier pending video Uri
 * is overwritten.
 */
private fun launchCaptureVideo(
    context: Context,
    launcher: ManagedActivityResultLauncher<Uri, Boolean>,
    pendingUri: MutableState<Uri?>
) {
    val file = File.createTempFile("vid_", ".mp4", context.cacheDir)
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    pendingUri.value = uri
    launcher.launch(uri)
}

private fun hasCameraPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
