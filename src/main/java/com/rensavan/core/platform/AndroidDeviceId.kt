/*
 * Reads the ANDROID_ID secure setting, returning "unknown" when the system gives null.
 */
package com.rensavan.core.platform

import android.content.Context
import android.provider.Settings

class AndroidDeviceId(private val context: Context) : DeviceId {
    override fun get(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
}
