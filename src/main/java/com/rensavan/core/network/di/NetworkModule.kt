/*
 * Dagger module that provides two app-wide singletons: the OkHttpClient built by the injected
 * RetrofitFactory, and the shared SbJson Json instance.
 */
package com.rensavan.core.network.di

import com.rensavan.core.network.RetrofitFactory
import com.rensavan.core.network.SbJson

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import kotlinx.serialization.json.Json

import okhttp3.OkHttpClient

@Module
object NetworkModule {
  @Provides
  @Singleton
  fun provideOkHttpClient(factory: RetrofitFactory): OkHttpClient = factory.createOkHttpClient()

  @Provides
  @Singleton
  fun provideJson(): Json = SbJson.instance
}
