/*
 * Koin module binding DeviceId to one shared AndroidDeviceId built from an injected Context.
 */
package com.rensavan.core.platform

import org.koin.core.module.Module
import org.koin.dsl.module

fun platformModule(): Module = module {
    single<DeviceId> { AndroidDeviceId(get()) }
}
