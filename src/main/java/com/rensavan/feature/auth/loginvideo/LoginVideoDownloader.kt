package com.rensavan.feature.auth.loginvideo

/** Hard cap on cached video size. */
const val MAX_LOGIN_VIDEO_BYTES: Long = 12L * 1024 * 1024

/** Downloads the video bytes from [url]. */
interface LoginVideoDownloader {
    /**
     * Returns the whole video body as one in-memory array, or null when there is none to use.
     */
    suspend fun download(url: String): ByteArray?
}
