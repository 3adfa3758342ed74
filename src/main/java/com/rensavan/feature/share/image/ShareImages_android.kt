package com.rensavan.feature.share.image

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.size.Dimension
import coil3.size.Size
import coil3.toBitmap
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import kotlin.ranges.coerceIn

/**
 * Returns null on any failed or non-success load, while cancellation is rethrown.
 */
suspend fun loadBitmapForDrawing(context: Context, url: String): ImageBitmap? {
    return try {
        val request = ImageRequest.Builder(context)
            .data(url)
            // Bound the decode width; software bitmaps only, since hardware bitmaps
            // cannot be drawn onto a Canvas.
            .size(Size(Dimension(1080), Dimension.Undefined))
            .allowHardware(false)
            .build()
        val result = SingletonImageLoader.get(context).execute(request)
        (result as? SuccessResult)?.image?.toBitmap()?.asImageBitmap()
    } catch (e: CancellationException) {
        // Cancellation must propagate rather than count as a failed load.
        throw e
    } catch (e: Exception) {
        // Any other failure yields no bitmap.
        null
    }
}

fun ImageBitmap.encodeJpeg(quality: Int): ByteArray {
    val buffer = ByteArrayOutputStream()
    // Quality is clamped to 1..100, so any Int from makeThumb is accepted.
    val ok = asAndroidBitmap().compress(Bitmap.CompressFormat.JPEG, quality.coerceIn(1, 100), buffer)
    // A failed compress yields an empty array, which makeThumb skips as unusable.
    return if (ok) buffer.toByteArray() else ByteArray(0)
}
