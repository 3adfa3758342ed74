/*
 * Declares factory bindings, so each injection builds a fresh view model wired to the singleton
 * repository.
 */
package com.rensavan.feature.group.di

import com.rensavan.feature.group.compose.GroupTopicComposeViewModel
import com.rensavan.feature.group.detail.GroupDetailViewModel
import com.rensavan.feature.group.list.GroupListViewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Feature-group の ViewModel factory を登録する。
 *
 * GroupListViewModel / GroupDetailViewModel / GroupTopicComposeViewModel を登録する。
 */
val groupViewModelModule: Module = module {
    // The list screen also gets the liveness launcher bound in the group module.
    factory<GroupListViewModel> {
        GroupListViewModel(
            repo = get(),
            launcher = get(),
        )
    }
    // SavedStateHandle must be resolvable when this factory runs, or injection fails.
    factory<GroupDetailViewModel> {
        GroupDetailViewModel(
            repo = get(),
            savedStateHandle = get(),
        )
    }
    // Besides the repository and saved state, this resolves a location dependency from elsewhere
    // in the graph.
    factory<GroupTopicComposeViewModel> {
        GroupTopicComposeViewModel(
            repo = get(),
            location = get(),
            savedStateHandle = get(),
        )
    }
}
