/*
 * Dagger module that builds the single UploadStsApi from an injected Retrofit factory, OkHttp
 * client and base URL.
 */
package com.rensavan.core.upload.di

import com.rensavan.core.network.RetrofitFactory
import com.rensavan.core.upload.UploadStsApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
object UploadModule {

    /**
     * The baseUrl lambda is called only once here, so later changes to its result do not reach the
     * singleton.
     */
    @Provides
    @Singleton
    fun provideUploadStsApi(
        factory: RetrofitFactory,
        client: OkHttpClient,
        baseUrl: () -> String,
    ): UploadStsApi = factory.createRetrofit(baseUrl(), client).create(UploadStsApi::class.java)
}
