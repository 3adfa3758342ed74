/*
 * Contract for sharing to WeChat, Douyin and Xhs, saving images to the album and opening the
 * system share panel. The suspend methods report their outcome as a Boolean or a SaveResult, and
 * the system-share methods return nothing. Callers check isAvailable and canSaveToAlbum before
 * showing entries.
 */
package com.rensavan.feature.share.social

interface SocialShare {
    /** 分享网页到微信好友、朋友圈；未能分享时返回 false。 */
    suspend fun shareWebToWeChat(
        scene: WeChatScene,
        url: String,
        title: String,
        description: String,
        thumbJpeg: ByteArray?,
    ): Boolean

    /** 微信图片分享。 */
    suspend fun shareImageToWeChat(scene: WeChatScene, jpeg: ByteArray): Boolean

    /** 抖音图片分享。 */
    suspend fun shareImageToDouyin(jpeg: ByteArray): Boolean

    /** 小红书图片分享。title/content 作分享文案。 */
    suspend fun shareImageToXhs(jpeg: ByteArray, title: String, content: String): Boolean

    /** 图片写入系统相册。 */
    suspend fun saveImageToAlbum(jpeg: ByteArray): SaveResult

    /** 用系统分享面板分享文件。 */
    fun shareFileSystem(bytes: ByteArray, fileName: String, mimeType: String)

    /** 用系统分享面板分享一张图。 */
    fun shareImageSystem(jpeg: ByteArray)

    /**
     * Controls whether the save entry is offered; NoopSocialShare sets it to false.
     */
    val canSaveToAlbum: Boolean

    /** 该社交 App 是否可用；入口据此决定显隐。 */
    fun isAvailable(app: SocialApp): Boolean
}
