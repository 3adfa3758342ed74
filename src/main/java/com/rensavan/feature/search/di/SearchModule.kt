/*
 * Registers the search feature's Koin bindings: singletons for the remote, repository and
 * SearchSession, plus factories for both search ViewModels that reuse them.
 */
package com.rensavan.feature.search.di

import com.rensavan.core.data.search.SearchHistoryStore
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.search.SearchMoreViewModel
import com.rensavan.feature.search.SearchViewModel
import com.rensavan.feature.search.api.SearchRemote
import com.rensavan.feature.search.data.SearchRepository
import com.rensavan.feature.search.data.SearchSession
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.androidx.viewmodel.dsl.viewModel

val searchModule: Module = module {
    // Needs an HttpClient registered elsewhere under the "sbApi" qualifier, or Koin cannot resolve
    // this binding.
    single { SearchRemote(get<HttpClient>(named("sbApi"))) }
    single { SearchRepository(get<SearchRemote>(), get<ErrorEventBus>()) }

    // One session shared by both search ViewModels.
    single { SearchSession() }

    // Each request builds a new SearchViewModel but hands it the same repository and session as
    // every other one.
    viewModel {
        SearchViewModel(
            get<SearchRepository>(),
            get<SearchSession>(),
            get<SearchHistoryStore>(),
            get<LocationProvider>(),
        )
    }
    // Callers must pass venueId as a parameter, for example parametersOf(id), and it becomes the
    // constructor's first argument.
    viewModel { (venueId: String) ->
        SearchMoreViewModel(
            venueId,
            get<SearchRepository>(),
            get<SearchSession>(),
            get<LocationProvider>(),
        )
    }
}
