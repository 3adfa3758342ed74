package com.rensavan.feature.im.media

/**
 * 一次媒体上传返回的信息：[type] 为媒体类型，[url] 为媒体地址，[posterUrl] 为可选的封面地址。
 */
data class UploadedMedia(
    val type: String,
    val url: String,
    val posterUrl: String? = null,
)
