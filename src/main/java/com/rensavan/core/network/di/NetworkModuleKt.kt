/*
 * Koin module that registers two named Ktor HttpClient singletons, each resolving SbNetworkConfig
 * from the graph when first requested. "sbApi" is built by SbHttpClientFactory with the auth
 * plugin bound to the AuthStateHolder. "guestApi" applies installSbDefaults with no auth and its
 * own HttpTimeout.
 */
@file:JvmName("NetworkModuleKt")

package com.rensavan.core.network.di

import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.network.ktor.SbHttpClientFactory
import com.rensavan.core.network.ktor.SbNetworkConfig
import com.rensavan.core.network.ktor.installSbAuth
import com.rensavan.core.network.ktor.installSbDefaults

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout

import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Applied to both request and connect timeouts, and only to the guestApi client.
 */
private const val GUEST_API_TIMEOUT_MILLIS = 5_000L

val networkModule: Module =
  module {
    single<HttpClient>(named("sbApi")) {
      val config = get<SbNetworkConfig>()
      val holder = get<AuthStateHolder>()
      SbHttpClientFactory.create(config) { installSbAuth(holder) }
    }
    single<HttpClient>(named("guestApi")) {
      val config = get<SbNetworkConfig>()
      HttpClient {
        installSbDefaults(config)
        install(HttpTimeout) {
          requestTimeoutMillis = GUEST_API_TIMEOUT_MILLIS
          connectTimeoutMillis = GUEST_API_TIMEOUT_MILLIS
        }
      }
    }
  }
