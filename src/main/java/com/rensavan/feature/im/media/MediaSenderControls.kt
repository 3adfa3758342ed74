package com.rensavan.feature.im.media

/**
 * 发送媒体的入口集合，由调用方实现这三个动作。
 *
 * - [pickFromAlbum]：从相册选择
 * - [capturePhoto]：拍照
 * - [captureVideo]：录像
 */
class MediaSenderControls(
    val pickFromAlbum: () -> Unit,
    val capturePhoto: () -> Unit,
    val captureVideo: () -> Unit,
)
