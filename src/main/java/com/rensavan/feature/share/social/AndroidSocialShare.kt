/*
 * Shares JPEG images and web links to social apps via their SDKs or Android intents, saves images
 * to the shared photo album, and hands export files to the system share sheet. Every image path
 * first writes the bytes to a cache "share" folder on an IO thread, then switches to the main
 * thread to build a FileProvider content URI, grant read access to the target package and send.
 * When a target SDK is missing, unconfigured or fails, the code falls back to a direct ACTION_SEND
 * to that package and then to the system chooser. Failures are caught and become false, FAILED or
 * a silent no-op rather than exceptions.
 */
package com.rensavan.feature.share.social

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.rensavan.feature.auth.operator.ActivityHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subfolder of cacheDir; shareDir and shareFileSystem use the same folder through their own
 * literal.
 */
private const val SHARE_CACHE_DIR = "share"

/**
 * 删除分享目录里的历史报名名单导出文件。
 * 名单含个人信息，不应长期留在缓存目录；只删 [staleExportFiles] 挑出的文件，失败时静默忽略。
 */
fun purgeSignupExportFiles(context: Context) {
    // Any failure, including an unreadable directory, is swallowed, so this never throws to the
    // caller.
    runCatching {
        val dir = File(context.cacheDir, SHARE_CACHE_DIR)
        // 目录不存在或不可读时 list() 为 null → 按空列表处理。
        val names = dir.list()?.toList().orEmpty()
        // Deletes each name staleExportFiles returns; each delete has its own runCatching so one
        // failure does not stop the rest.
        for (name in staleExportFiles(names, keep = "")) {
            runCatching { File(dir, name).delete() }
        }
    }
}

/**
 * Implements SocialShare; the current Activity is looked up from ActivityHolder on each call
 * rather than stored.
 */
class AndroidSocialShare(
    context: Context,
    private val activities: ActivityHolder,
    private val keys: SocialShareKeys,
    private val xhs: XhsShareAdapter
) : SocialShare {

    private val app = context.applicationContext
    /**
     * FileProvider authority built from the package name; every content URI below uses it.
     */
    private val authority = "${app.packageName}.fileprovider"

    /**
     * Created and registered on first use, so a blank wechatAppId costs nothing until a WeChat
     * share is attempted.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(app, keys.wechatAppId, true).also {
            it.registerApp(keys.wechatAppId)
        }
    }

    /**
     * SupervisorJob keeps one failed fire-and-forget share from cancelling the others in this
     * scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Same API-29 gate that saveImageToAlbum checks, so the UI flag and the method agree.
     */
    override val canSaveToAlbum: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    override fun isAvailable(app: SocialApp): Boolean = when (app) {
        SocialApp.WECHAT -> keys.wechatAppId.isNotBlank() && installed(WECHAT_PKG)
        // Needs no client key, because shareImageToDouyin can fall back to a direct intent or the
        // chooser.
        SocialApp.DOUYIN -> DOUYIN_PKGS.any { installed(it) } // 可降级直发，未配 SDK 也可用
        SocialApp.XHS -> installed(XHS_PKG)
    }

    override suspend fun shareWebToWeChat(
        scene: WeChatScene, url: String, title: String, description: String, thumbJpeg: ByteArray?
    ): Boolean = withContext(Dispatchers.Main) {
        runCatching {
            val msg = WXMediaMessage(WXWebpageObject().apply { webpageUrl = url }).apply {
                // Truncates to the first 100 chars (150-char title → first 100); description is
                // cut to 200.
                this.title = title.take(100)
                this.description = description.take(200)
                // 传入则用海报缩略，否则用 app 图标兜底，保证链接卡片带图
                (thumbJpeg ?: appIconThumb())?.let { thumbData = it }
            }
            val req = SendMessageToWX.Req().apply {
                // Timestamp-prefixed id per request; "img" is used for image shares.
                transaction = "web${System.currentTimeMillis()}"
                message = msg
                this.scene = wxScene(scene)
            }
            // sendReq's Boolean becomes the result; any exception in building or sending yields
            // false.
            wxApi.sendReq(req)
        }.getOrDefault(false)
    }

    override suspend fun shareImageToWeChat(scene: WeChatScene, jpeg: ByteArray): Boolean {
        // File is written on IO before the switch to Main; a write failure returns false without
        // touching WeChat.
        val file = writeShareFile(jpeg) ?: return false
        return withContext(Dispatchers.Main) {
            runCatching {
                // 支持 content:// 的微信版本传授权 uri 让其直接读取；旧版降级为文件路径
                val imagePath = if (wxApi.wxAppSupportAPI >= 0x27000D00) {
                    grant(file, WECHAT_PKG).toString()
                } else {
                    file.absolutePath
                }
                val msg = WXMediaMessage(WXImageObject().apply { this.imagePath = imagePath })
                val req = SendMessageToWX.Req().apply {
                    transaction = "img${System.currentTimeMillis()}"
                    message = msg
                    this.scene = wxScene(scene)
                }
                wxApi.sendReq(req)
            }.getOrDefault(false)
        }
    }

    override suspend fun shareImageToDouyin(jpeg: ByteArray): Boolean {
        val file = writeShareFile(jpeg) ?: return false
        return withContext(Dispatchers.Main) {
            // No foreground Activity means false; the written file stays until shareDir's hourly
            // purge.
            val activity = activities.current() ?: return@withContext false
            // 优先抖音 Open SDK 本地图片分享；未配 ClientKey 或失败再降级直发
            if (keys.douyinClientKey.isNotBlank()) {
                val sdkOk = runCatching {
                    // Init runs once per instance; the flag is read and set on Main inside this
                    // block.
                    if (!douyinInited) {
                        com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.init(
                            com.bytedance.sdk.open.douyin.DouYinOpenConfig(keys.douyinClientKey)
                        )
                        douyinInited = true
                    }
                    val api = com.bytedance.sdk.open.douyin.DouYinOpenApiFactory.create(activity)
                    // 给所有已安装的抖音包（主包 + lite）授予 FileProvider 读权限
                    val installed = DOUYIN_PKGS.filter { installed(it) }
                    // Each installed Douyin package gets read access, but only the first URI is
                    // sent; with none installed, first() throws, runCatching turns it into false,
                    // and sendTo falls back to the chooser.
                    val uris = installed.map { grant(file, it) }
                    api.share(
                        com.bytedance.sdk.open.aweme.share.Share.Request().apply {
                            mMediaContent = com.bytedance.sdk.open.aweme.base.MediaContent().apply {
                                mMediaObject = com.bytedance.sdk.open.aweme.base.ImageObject().apply {
                                    mImagePaths = arrayListOf(uris.first().toString())
                                }
                            }
                        }
                    )
                }.getOrDefault(false)
                // Only a true from api.share ends here; false or an exception falls through to
                // sendTo.
                if (sdkOk) return@withContext true
            }
            // 降级：直发给已安装的抖音包，没有则弹系统分享面板
            sendTo(DOUYIN_PKGS.firstOrNull { installed(it) }, file)
        }
    }

    override suspend fun shareImageToXhs(jpeg: ByteArray, title: String, content: String): Boolean {
        val file = writeShareFile(jpeg) ?: return false
        return withContext(Dispatchers.Main) {
            // Activity is checked before the SDK path, so with none the result is false even if
            // the SDK is ready.
            val activity = activities.current() ?: return@withContext false
            // SDK 就绪 → 走小红书 SDK；未就绪或失败 → 兜底 Intent
            if (xhs.sdkReady) {
                val uri = grant(file, XHS_PKG)
                // A false from the adapter falls through to the direct intent instead of
                // returning.
                if (xhs.share(activity, uri, title, content)) return@withContext true
            }
            sendTo(XHS_PKG, file)
        }
    }

    override suspend fun saveImageToAlbum(jpeg: ByteArray): SaveResult {
        // Below API 29, returns UNSUPPORTED without writing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return SaveResult.UNSUPPORTED
        return withContext(Dispatchers.IO) {
            runCatching {
                val resolver = app.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, "dada_${System.currentTimeMillis()}.jpg")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/\u55d2\u642d")
                    // Pending entry stays hidden from other apps until IS_PENDING is reset to 0
                    // after a full write.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: return@runCatching SaveResult.FAILED
                val ok = runCatching {
                    // A null output stream counts as failure, like a thrown write.
                    resolver.openOutputStream(uri)?.use { it.write(jpeg) } != null
                }.getOrDefault(false)
                // Failed write deletes the pending row so no empty image is left in the album.
                if (!ok) { runCatching { resolver.delete(uri, null, null) }; SaveResult.FAILED }
                else {
                    values.clear(); values.put(MediaStore.Images.Media.IS_PENDING, 0)
                    // The update's row count is not checked; reaching here yields SAVED.
                    resolver.update(uri, values, null, null); SaveResult.SAVED
                }
            }.getOrDefault(SaveResult.FAILED)
        }
    }

    override fun shareImageSystem(jpeg: ByteArray) {
        // Fire-and-forget: the caller gets no result, and a write failure ends the coroutine
        // silently.
        ioScope.launch {
            val file = writeShareFile(jpeg) ?: return@launch
            withContext(Dispatchers.Main) { launchChooser(file) }
        }
    }

    override fun shareFileSystem(bytes: ByteArray, fileName: String, mimeType: String) {
        ioScope.launch {
            val file = runCatching {
                val dir = File(app.cacheDir, "share").apply { mkdirs() }
                // Blank names fall back to a fixed .xlsx name; the same name is overwritten on
                // re-export.
                val name = fileName.ifBlank { "export.xlsx" }
                // 清掉旧的导出缓存，重导不堆积
                staleExportFiles(dir.list()?.toList() ?: emptyList(), name).forEach {
                    runCatching { File(dir, it).delete() }
                }
                File(dir, name).apply { writeBytes(bytes) }
            }.getOrNull() ?: return@launch
            withContext(Dispatchers.Main) {
                runCatching {
                    val uri = FileProvider.getUriForFile(app, authority, file)
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = mimeType
                        putExtra(Intent.EXTRA_STREAM, uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // The chooser uses NEW_TASK only when no Activity is present, because it is
                    // then started from the application context.
                    val chooser = Intent.createChooser(intent, "发送名单")
                        .apply { if (activities.current() == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    (activities.current() ?: app).startActivity(chooser)
                }
            }
        }
    }

    /** 弹系统分享面板；无 Activity 时以 NEW_TASK 兜底，不丢请求 */
    private fun launchChooser(file: File) {
        // All exceptions are swallowed, so callers cannot tell whether the chooser opened.
        runCatching {
            val uri = FileProvider.getUriForFile(app, authority, file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooser = Intent.createChooser(intent, "分享到").apply {
                if (activities.current() == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            (activities.current() ?: app).startActivity(chooser)
        }
    }

    /** 直发给指定包；无目标包或发送失败再弹系统面板兜底，保证"点了就有结果"不静默 */
    private fun sendTo(pkg: String?, file: File): Boolean {
        // Without an Activity returns false at once, and the chooser is not tried.
        val activity = activities.current() ?: return false
        if (pkg != null) {
            val uri = grant(file, pkg)
            val ok = runCatching {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    setPackage(pkg)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // setPackage targets only pkg; if no activity there handles ACTION_SEND,
                // startActivity throws and ok is false.
                activity.startActivity(intent); true
            }.getOrDefault(false)
            if (ok) return true
        }
        launchChooser(file)
        // True once an Activity exists, whether or not the chooser actually launched.
        return true
    }

    private fun shareDir(): File = File(app.cacheDir, "share").apply {
        mkdirs()
        // Each call deletes files whose last modification is over 3,600,000 ms (one hour) old; a
        // file written 61 minutes ago goes, one from 59 minutes ago stays, export files included.
        listFiles()?.filter { System.currentTimeMillis() - it.lastModified() > 3_600_000L }?.forEach { it.delete() }
    }

    private suspend fun writeShareFile(jpeg: ByteArray): File? = withContext(Dispatchers.IO) {
        runCatching {
            // Timestamped name; shareDir runs first, so each new share also prunes old files.
            File(shareDir(), "poster_${System.currentTimeMillis()}.jpg").apply { writeBytes(jpeg) }
        }.getOrNull()
    }

    /**
     * Grants read on the URI to one package; sendTo and launchChooser also set
     * FLAG_GRANT_READ_URI_PERMISSION on their intents.
     */
    private fun grant(file: File, pkg: String): Uri =
        FileProvider.getUriForFile(app, authority, file).also { u ->
            app.grantUriPermission(pkg, u, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    private fun installed(pkg: String): Boolean = runCatching {
        // API 33+ must use the PackageInfoFlags overload; a missing package throws and becomes
        // false.
        if (Build.VERSION.SDK_INT >= 33)
            app.packageManager.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0))
        else @Suppress("DEPRECATION") app.packageManager.getPackageInfo(pkg, 0)
        true
    }.getOrDefault(false)

    /** app 图标缩放为 ~120px JPEG，作为链接分享无海报时的微信卡片兜底缩略（总体积 < 32KB 限制） */
    private fun appIconThumb(): ByteArray? = runCatching {
        val drawable = app.packageManager.getApplicationIcon(app.packageName)
        val size = 120
        // 120×120 bitmap; white fill first, since JPEG has no alpha and transparent icon pixels
        // need a set color.
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        android.graphics.Canvas(bmp).run {
            drawColor(android.graphics.Color.WHITE)
            drawable.setBounds(0, 0, size, size)
            drawable.draw(this)
        }
        val bos = ByteArrayOutputStream()
        // 超过 32KB 则不用作缩略图
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos)
        // Output over 32,768 bytes yields null, and shareWebToWeChat then sends the card with no
        // thumbData.
        bos.toByteArray().takeIf { it.size <= 32 * 1024 }
    }.getOrNull()

    private fun wxScene(scene: WeChatScene): Int = when (scene) {
        // Maps the app's own scene enum to the SDK's integer scene constants.
        WeChatScene.SESSION -> SendMessageToWX.Req.WXSceneSession
        WeChatScene.TIMELINE -> SendMessageToWX.Req.WXSceneTimeline
    }

    /**
     * Per-instance flag, so a second AndroidSocialShare would call init again.
     */
    @Volatile
    private var douyinInited = false

    private companion object {
        const val WECHAT_PKG = "com.tencent.mm"
        const val XHS_PKG = "com.xingin.xhs"
        /**
         * Main and lite package names, in preference order for isAvailable, grants and sendTo.
         */
        val DOUYIN_PKGS = listOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite")
    }
}
