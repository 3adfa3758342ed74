/*
 * Declares Koin factories for five match-feature ViewModels. Each factory resolves its
 * dependencies from the graph when its ViewModel is created. MatchRepository comes from
 * matchModule, which includes this module.
 */
package com.rensavan.feature.match.di

import androidx.lifecycle.SavedStateHandle
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.match.candidates.CandidatesViewModel
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.filter.FilterViewModel
import com.rensavan.feature.match.invite.SendInviteViewModel
import com.rensavan.feature.match.invites.InvitesViewModel
import com.rensavan.feature.match.preferences.PreferencesViewModel
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Match feature ViewModels.
 */
val matchViewModelModule: Module = module {
  // The gender source is served by the AuthRepository binding.
  viewModel { CandidatesViewModel(get<MatchRepository>(), get<AuthRepository>(), get<FeatureFlagStateHolder>()) }
  // Untyped get() calls resolve by the constructor parameter's declared type, so changing that
  // type changes which binding is used.
  viewModel { FilterViewModel(get()) }
  // SavedStateHandle is supplied by Koin.
  viewModel { SendInviteViewModel(get(), get<SavedStateHandle>()) }
  viewModel { InvitesViewModel(get()) }
  viewModel { PreferencesViewModel(get()) }
}
