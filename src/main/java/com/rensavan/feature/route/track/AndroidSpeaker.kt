/*
 * Speaks text through the platform TextToSpeech in Chinese. A lock-guarded pending list and a
 * three-state ready flag are shared by speak and the init callback. Text sent before init is
 * queued, and init either flushes it in order or drops it.
 */
package com.rensavan.feature.route.track

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Android TTS 播报：系统 TextToSpeech，中文。引擎就绪前的播报先排队，就绪后按序播出；
 * 引擎不可用时丢弃。
 */
class AndroidSpeaker(context: Context) : Speaker {

    private val pending = mutableListOf<String>()

    /** null = 引擎尚未就绪；false = 不可用。 */
    private var ready: Boolean? = null

    // 初始化回调转到主线程处理，保证此时 tts 已赋值。
    private val tts: TextToSpeech = TextToSpeech(context.applicationContext) { status ->
        Handler(Looper.getMainLooper()).post { onInit(status) }
    }

    private fun onInit(status: Int) {
        val ok = status == TextToSpeech.SUCCESS &&
            tts.setLanguage(Locale.CHINESE) >= TextToSpeech.LANG_AVAILABLE
        // Setting the flag and draining the queue under the same lock as speak's check means no
        // text can be queued after the drain and left behind.
        val queued = synchronized(pending) {
            ready = ok
            pending.toList().also { pending.clear() }
        }
        if (ok) queued.forEach(::say)
    }

    override fun speak(text: String) {
        val now = synchronized(pending) {
            // 就绪前先排队。
            if (ready == null) pending.add(text)
            ready == true
        }
        if (now) say(text)
    }

    private fun say(text: String) {
        // QUEUE_ADD appends behind speech still playing instead of cutting it off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
    }

    override fun shutdown() {
        synchronized(pending) {
            pending.clear()
            ready = false
        }
        tts.stop()
        tts.shutdown()
    }
}
