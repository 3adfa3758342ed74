/*
 * Speaks text aloud and releases the speech engine when done.
 */
package com.rensavan.feature.route.track

/**
 * TTS 播报抽象。
 */
interface Speaker {
    fun speak(text: String)
    fun shutdown()
}
