/*
 * Registers the match remote and repository as Koin singletons and pulls in the match ViewModel
 * bindings.
 */
package com.rensavan.feature.match.di

import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.match.api.MatchRemote
import com.rensavan.feature.match.data.MatchRepository
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module for the match feature.
 */
val matchModule: Module = module {
  // Needs an HttpClient registered under the sbApi qualifier, or resolution fails when this is
  // first requested.
  single { MatchRemote(get<HttpClient>(named("sbApi"))) }
  single { MatchRepository(get(), get<ErrorEventBus>()) }

  includes(matchViewModelModule)
}
