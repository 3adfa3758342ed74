package com.rensavan.feature.route.track

/**
 * 播报会话计数：begin 计数 +1，end 计数 -1（不低于 0）。
 * 纯计数，不持有 TTS 资源。
 */
internal class SpeechSessionCounter {
    private var outstanding = 0

    /** 当前无未结束的播报会话。 */
    val idle: Boolean get() = outstanding == 0

    /** 开始一次播报会话——计数 +1。 */
    fun begin() { outstanding += 1 }

    /**
     * 结束一次播报会话——计数 -1（floor 0，避免出现负值）。
     * @return true 若结束后计数为 0。
     */
    fun end(): Boolean {
        // An unmatched end is ignored. For example, end then begin leaves outstanding at 1, not 0.
        if (outstanding > 0) outstanding -= 1
        return outstanding == 0
    }
}
