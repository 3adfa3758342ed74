/*
 * Converts between image bytes and Compose ImageBitmap on Android. BitmapFactory decodes picked
 * bytes for the editor, and the finished bitmap is written back as JPEG into memory.
 */
package com.rensavan.feature.profile.avatar.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.ByteArrayOutputStream

/** 解码相册图片字节供裁剪编辑;无法解码时返回 null。 */
internal fun decodeForAvatarEdit(bytes: ByteArray): ImageBitmap? =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()

/** 把渲染好的头像编码为 JPEG(与上传时声明的 image/jpeg 一致)。 */
internal fun encodeAvatarJpeg(img: ImageBitmap): ByteArray {
    val out = ByteArrayOutputStream()
    // Quality 90 is on the 0–100 JPEG scale, and the whole result stays in memory.
    img.asAndroidBitmap().compress(Bitmap.CompressFormat.JPEG, AVATAR_JPEG_QUALITY, out)
    return out.toByteArray()
}

private const val AVATAR_JPEG_QUALITY = 90
