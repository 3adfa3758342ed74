/*
 * Registers the sharing feature's dependencies with Koin. A remote client is built on a named HTTP
 * client and OS string, wrapped by a repository, and paired with a DataStore-backed local store.
 * The link coordinator and referral controller receive the same repository and store singletons,
 * so they share that state. View models are created per request, and the share sheet one needs a
 * ShareTargetRef parameter when obtained.
 */
package com.rensavan.feature.share.di

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.share.data.ShareRemote
import com.rensavan.feature.share.data.ShareRepository
import com.rensavan.feature.share.link.ShareLinkCoordinator
import com.rensavan.feature.share.referral.DataStoreShareLocalStore
import com.rensavan.feature.share.referral.RealReferralController
import com.rensavan.feature.share.referral.ReferralController
import com.rensavan.feature.share.referral.ShareLocalStore
import com.rensavan.feature.share.ui.InviteViewModel
import com.rensavan.feature.share.ui.ShareSheetViewModel
import com.rensavan.feature.share.ui.ShareTargetRef
import io.ktor.client.HttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** Koin wiring for sharing. */
val shareModule: Module = module {
    // Koin resolution fails on first use unless definitions qualified "sbApi" and "clientOs" are
    // loaded.
    single<ShareRemote> { ShareRemote(get<HttpClient>(named("sbApi")), get<String>(named("clientOs"))) }
    single<ShareRepository> { ShareRepository(get<ShareRemote>(), get<ErrorEventBus>()) }
    // Consumers see only the ShareLocalStore interface, so the DataStore implementation can be
    // swapped here.
    single<ShareLocalStore> { DataStoreShareLocalStore(get<DataStore<Preferences>>()) }
    single<ShareLinkCoordinator> { ShareLinkCoordinator(get<ShareRepository>(), get<ShareLocalStore>()) }
    single<ReferralController> { RealReferralController(get<ShareRepository>(), get<ShareLocalStore>()) }
    // Unlike the share sheet, this view model takes no parameters.
    viewModel { InviteViewModel(get<ShareRepository>(), get<ProfileRepository>()) }
    // Share sheet, parameterised by the target it shares.
    viewModel { (ref: ShareTargetRef) ->
        ShareSheetViewModel(ref, get<ShareRepository>(), get<ImRepository>(), get<ActivityRepository>())
    }
}
