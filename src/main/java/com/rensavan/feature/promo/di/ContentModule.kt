/*
 * Registers Koin bindings for the promo page and record detail screens. It holds one shared
 * PromoRemote built on the HttpClient qualified as sbApi, and view models are created anew on each
 * resolution.
 */
package com.rensavan.feature.promo.di

import androidx.lifecycle.SavedStateHandle
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.profile.records.api.SportRecordRemote
import com.rensavan.feature.profile.records.detail.RecordDetailViewModel
import com.rensavan.feature.promo.PromoPageViewModel
import com.rensavan.feature.promo.api.PromoRemote
import com.rensavan.feature.route.replay.api.ReplayRemote
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

val contentModule = module {
    single { PromoRemote(client = get<HttpClient>(named("sbApi"))) }
    // The pageId key must be present in the SavedStateHandle, otherwise the non-null assertion
    // throws when the view model is resolved.
    factory { PromoPageViewModel(remote = get<PromoRemote>(), pageId = get<SavedStateHandle>()["pageId"]!!) }
    factory {
        // Every collaborator except the SavedStateHandle key is resolved by type, and none of them
        // is declared in this module.
        RecordDetailViewModel(
            remote = get<SportRecordRemote>(),
            recordId = get<SavedStateHandle>()["recordId"]!!,
            tokenStore = get<TokenStore>(),
            guestRemote = get<GuestRemote>(),
            authStateHolder = get<AuthStateHolder>(),
            guestFeatureGate = get<GuestFeatureGate>(),
            replayRemote = get<ReplayRemote>(),
        )
    }
}
