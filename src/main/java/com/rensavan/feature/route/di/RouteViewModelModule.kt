/*
 * Registers the route feature's ViewModels and shared recording objects with Koin. Screen
 * ViewModels are declared with `viewModel` and so are created per screen. The session recorder,
 * the record ViewModel and the record page prefs are declared with `single`, so everything
 * resolving them shares one instance and its state. Screens keyed by an id read it from
 * SavedStateHandle. The two recording singletons derive the user id from the current auth state's
 * access token.
 */
package com.rensavan.feature.route.di

import androidx.datastore.core.DataStore
import androidx.lifecycle.SavedStateHandle

import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.route.bind.TrackBindingRepository
import com.rensavan.feature.route.compose.RouteComposeViewModel
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.detail.RouteDetailViewModel
import com.rensavan.feature.route.edit.RouteEditViewModel
import com.rensavan.feature.route.featured.FeaturedRoutesViewModel
import com.rensavan.feature.route.finish.FinishWorkoutViewModel
import com.rensavan.feature.route.list.RouteListViewModel
import com.rensavan.feature.route.mine.MyRoutesViewModel
import com.rensavan.feature.route.replay.ReplayViewModel
import com.rensavan.feature.route.replay.api.ReplayRemote
import com.rensavan.feature.route.track.RecordPagePrefs
import com.rensavan.feature.route.track.RecordPagePrefsImpl
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.route.track.Speaker
import com.rensavan.feature.route.track.Vibrator
import com.rensavan.feature.route.track.session.WorkoutSessionFiles
import com.rensavan.feature.route.track.session.WorkoutSessionRecorder
import com.rensavan.feature.route.track.session.WorkoutSessionStore
import com.rensavan.feature.safety.location.LocationProvider

import kotlinx.coroutines.flow.map

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Route feature ViewModels. Screens addressed by an id read it from the
 * SavedStateHandle nav argument.
 */
val routeViewModelModule = module {
    viewModel { RouteComposeViewModel(get()) }
    viewModel { RouteListViewModel(get(), get()) }
    // The "routeId" argument is force-unwrapped, so resolving this ViewModel without that nav
    // argument throws a NullPointerException at creation.
    viewModel { RouteDetailViewModel(get(), get<SavedStateHandle>().get("routeId")!!, get(), get(), get()) }
    // The same "routeId" nav argument is required here, and a missing value fails the same way.
    viewModel { RouteEditViewModel(get(), get<SavedStateHandle>().get("routeId")!!) }
    viewModel { MyRoutesViewModel(get()) }
    viewModel { FeaturedRoutesViewModel(get(), get(), get(), get()) }

    // Session recorder is a singleton; the user id is the JWT subject of the current access token.
    single {
        val authHolder: AuthStateHolder = get()
        // currentUid is a lambda that reads the auth state's current value on each call, so it
        // reflects whoever is signed in at that moment. Any state other than Authenticated passes
        // a null token to jwtSubjectOrNull.
        WorkoutSessionRecorder(
            store = WorkoutSessionStore(get()),
            currentUid = {
                jwtSubjectOrNull((authHolder.state.value as? AuthState.Authenticated)?.accessToken)
            }
        )
    }
    // Record VM is a singleton; the user id flow follows the auth state's JWT subject.
    single {
        val authHolder: AuthStateHolder = get()
        // Unlike the recorder's snapshot lambda, currentUid here is a Flow mapped from the auth
        // state, so it recomputes the subject on every auth state emission.
        RouteRecordViewModel(
            get(), get(), get(), get(),
            session = get(),
            currentUid = authHolder.state.map {
                jwtSubjectOrNull((it as? AuthState.Authenticated)?.accessToken)
            }
        )
    }
    single<RecordPagePrefs> { RecordPagePrefsImpl(get()) }
    viewModel { FinishWorkoutViewModel(get(), get(), get()) }
    // "recordId" is force-unwrapped, so opening a replay without that nav argument fails at
    // creation.
    viewModel { ReplayViewModel(get(), get<SavedStateHandle>().get("recordId")!!) }
}
