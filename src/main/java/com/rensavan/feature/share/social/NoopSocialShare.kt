/*
 * SocialShare with no working channel: every share method returns false, saving reports
 * UNSUPPORTED, canSaveToAlbum is false and no app counts as available. The two system-share
 * methods return without doing anything. Callers that check isAvailable and canSaveToAlbum
 * therefore offer no social or save entries.
 */
package com.rensavan.feature.share.social

/** 无可用适配器时使用：全部 false/不支持 → 上层回退系统分享。 */
object NoopSocialShare : SocialShare {
    override val canSaveToAlbum = false
    override suspend fun shareWebToWeChat(
        scene: WeChatScene,
        url: String,
        title: String,
        description: String,
        thumbJpeg: ByteArray?,
    ): Boolean = false

    override suspend fun shareImageToWeChat(scene: WeChatScene, jpeg: ByteArray) = false

    override suspend fun shareImageToDouyin(jpeg: ByteArray) = false

    override suspend fun shareImageToXhs(jpeg: ByteArray, title: String, content: String) = false

    override suspend fun saveImageToAlbum(jpeg: ByteArray) = SaveResult.UNSUPPORTED

    override fun isAvailable(app: SocialApp) = false

    override fun shareFileSystem(bytes: ByteArray, fileName: String, mimeType: String) = Unit

    override fun shareImageSystem(jpeg: ByteArray) = Unit
}
