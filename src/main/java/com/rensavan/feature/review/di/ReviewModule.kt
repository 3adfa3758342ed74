package com.rensavan.feature.review.di

import com.rensavan.feature.review.AppReviewGate
import com.rensavan.feature.review.AppReviewGateImpl
import com.rensavan.feature.review.AppReviewStore
import com.rensavan.feature.review.AppReviewStoreImpl
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Review feature DI module.
 *
 * Provides: [AppReviewStore] and [AppReviewGate].
 */
val reviewModule: Module = module {
    // Both bound as unqualified singletons; the gate gets the store by type.
    single<AppReviewStore> { AppReviewStoreImpl(get()) }
    // Order here doesn't matter: Koin resolves get() only when the gate singleton is first
    // created.
    single<AppReviewGate> { AppReviewGateImpl(get()) }
}
