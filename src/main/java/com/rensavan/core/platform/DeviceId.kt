/*
 * Per-device identifier contract; Android supplies it through AndroidDeviceId.
 */
package com.rensavan.core.platform

/**
 * 提供本机设备标识。
 */
interface DeviceId {
    fun get(): String
}
