/*
 * Koin module that registers one PrepayParamsStore, shared by every injection in the container.
 */
@file:JvmName("PaymentModuleKt")

package com.rensavan.feature.payment.di

import com.rensavan.feature.payment.alipay.PrepayParamsStore
import org.koin.core.module.Module
import org.koin.dsl.module

val paymentModule: Module =
    module {
        single { PrepayParamsStore() }
    }
