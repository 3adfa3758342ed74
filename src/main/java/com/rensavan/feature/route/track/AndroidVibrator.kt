/*
 * Fires one BUZZ_MS buzz, choosing the API by SDK level on each call: VibratorManager's default
 * vibrator from S, the older vibrator service below that, and a one-shot VibrationEffect from O
 * with the plain millisecond call before it.
 */
package com.rensavan.feature.route.track

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager

/** 振动时长：一次短震。 */
private const val BUZZ_MS = 400L

/**
 * Android 振动：系统振动器震一次。设备无振动器时什么也不做。
 */
class AndroidVibrator(private val context: Context) : Vibrator {

    override fun buzz() {
        val vibrator: android.os.Vibrator? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE) as? android.os.Vibrator
            }
        if (vibrator == null || !vibrator.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(BUZZ_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(BUZZ_MS)
        }
    }
}
