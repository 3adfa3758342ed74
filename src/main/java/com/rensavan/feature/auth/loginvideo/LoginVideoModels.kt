package com.rensavan.feature.auth.loginvideo

import org.kotlincrypto.hash.sha2.SHA256

/** Stable cache filename derived from the SHA-256 hash of [url]. */
fun loginVideoFileName(url: String): String {
    // Masking to 0..255 keeps negative bytes from printing as signed hex.
    val hex = SHA256().digest(url.encodeToByteArray())
        .joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }
    // Keeping 32 hex characters uses the first 16 digest bytes, and the same URL always maps to
    // the same file name.
    return hex.take(32) + ".mp4"
}

/**
 * Scrim over the video: opacity is media visibility (0 = transparent / max visible,
 * 100 = opaque / hidden). Alpha = 1 - opacity/100.
 */
fun loginVideoScrimAlpha(opacity: Int): Float = 1f - (opacity.coerceIn(0, 100) / 100f)

/**
 * Mount gate: portrait-only, no reduced motion, no low-RAM mode, and not
 * after a player failure.
 */
fun shouldPlayLoginVideo(
    ready: Boolean,
    widthPx: Int,
    heightPx: Int,
    reduceMotion: Boolean,
    lowRam: Boolean,
    playerFailed: Boolean,
): Boolean {
    // A square screen counts as portrait, and a width of zero or less blocks playback.
    val portrait = widthPx > 0 && heightPx >= widthPx
    return ready && portrait && !reduceMotion && !lowRam && !playerFailed
}
