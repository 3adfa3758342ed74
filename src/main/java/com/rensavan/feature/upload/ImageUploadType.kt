/*
 * Picks an extension and MIME type for image bytes by checking their header.
 */
package com.rensavan.feature.upload

import com.rensavan.feature.common.ui.isGifHeader

/**
 * Anything not recognized as a GIF header is labelled JPEG, without checking further.
 */
fun imageUploadType(bytes: ByteArray): Pair<String, String> =
    if (isGifHeader(bytes)) "gif" to "image/gif" else "jpg" to "image/jpeg"
