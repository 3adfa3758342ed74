/*
 * Single-method haptic abstraction, implemented on Android by AndroidVibrator.
 */
package com.rensavan.feature.route.track

/**
 * 振动反馈抽象（偏离路线时震一下）。
 */
interface Vibrator {
    fun buzz()
}
