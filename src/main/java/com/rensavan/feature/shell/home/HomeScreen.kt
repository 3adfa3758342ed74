/*
 * Builds the home feed as a LazyColumn of section items, fed by state flows from the home, banner,
 * workout-card, route-record and auth sources, which are collected at the top. Around the list it
 * runs side effects. It restores an interrupted recording and offers a recovery dialog. Banners
 * follow the hydrated city. Stale data is refreshed on every resume. A once-a-second recording
 * tick runs while Home is resumed. A safety notice is checked once and routed to a modal. Two
 * pieces of state are shared with the items: the city-picker open flag and the `homeActive` flag.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.common.city.rememberCityLocationPermissionRequest
import com.rensavan.feature.insurance.grant.MeetupInsuranceViewModel
import com.rensavan.feature.match.data.model.SportCategory
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RecordPhase
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.safetynotice.PendingNotice
import com.rensavan.feature.safetynotice.SafetyNoticeOrchestrator
import com.rensavan.feature.safetynotice.ui.SafetyTipModal
import com.rensavan.feature.safetynotice.ui.SafetyVideoModal
import com.rensavan.feature.shell.home.banner.BannerSlide
import com.rensavan.feature.shell.home.banner.HomeBannerViewModel
import com.rensavan.feature.shell.home.banner.resolveCarousel
import com.rensavan.feature.shell.home.city.HomeCityPickerSheet
import com.rensavan.feature.shell.home.workout.HomeWorkoutCardViewModel
import com.rensavan.feature.shell.home.workout.RecoveryAction
import com.rensavan.feature.shell.home.workout.WorkoutRecoveryDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun HomeScreen(
    onCardClick: (cardKey: String, needKycNow: Boolean) -> Unit,
    onGoKyc: () -> Unit,
    onRouteClick: (routeId: String) -> Unit = {},
    onMoreRoutes: () -> Unit = {},
    onOpenMatch: () -> Unit = {},
    onOpenMatchCategory: (SportCategory) -> Unit = { onOpenMatch() },
    onOpenGroups: () -> Unit = {},
    onOpenVenues: () -> Unit = {},
    onOpenVenue: (venueId: String) -> Unit = {},
    onPublishDynamic: () -> Unit = {},
    onOpenProfile: (buddyId: String) -> Unit = {},
    onOpenSearch: () -> Unit = {},
    onBannerClick: (BannerSlide) -> Unit = {},
    onStartWorkout: () -> Unit = {},
    onSaveRecord: (GpsSavePayload) -> Unit = { onStartWorkout() },
    homeViewModel: HomeViewModel = koinViewModel(),
    bannerVm: HomeBannerViewModel = koinViewModel(),
    workoutCardViewModel: HomeWorkoutCardViewModel = koinViewModel(),
) {
    // `cards` is read from this collected snapshot, so any new home state recomposes this body and
    // hands the tiles item a fresh list.
    val cardState by homeViewModel.state.collectAsState()
    val cards = cardState.cards
    // The State object is kept next to its delegate: the delegate feeds the carousel, while the
    // object itself goes to the routes item, so that item does its own read.
    val featuredRoutesState = homeViewModel.featuredRoutes.collectAsState()
    val featuredRoutes by featuredRoutesState
    val buddies = homeViewModel.buddies.collectAsState()
    val venues = homeViewModel.venues.collectAsState()
    val cityState = homeViewModel.city.collectAsState()
    val city by cityState
    val bannerState by bannerVm.state.collectAsState()
    // Recomputed only when the banner state or the featured routes change; otherwise the
    // remembered carousel is reused across recompositions.
    val carousel = remember(bannerState, featuredRoutes) { resolveCarousel(bannerState, featuredRoutes) }

    // GPS record ViewModel and route tracker, injected via Koin.
    val recordVm: RouteRecordViewModel = koinInject()
    // Kept as a State object so the workout card item receives it unread; `record` is the
    // delegated value used by the ticker below.
    val recordState = recordVm.ui.collectAsState()
    val record by recordState
    val summary = workoutCardViewModel.summary.collectAsState()
    val tracker: RouteTracker = koinInject()
    // Read on each composition; when false, the workout card item is left out of the list.
    val trackerSupported = tracker.supported

    // Restore an interrupted recording session on entry, then offer a recovery dialog for it
    // (continue / save / finish / discard). Any choice clears the recovered session.
    LaunchedEffect(Unit) { recordVm.restoreInterrupted() }
    // A non-null value shows the dialog. Each action calls `dismissRecovered` first, so the dialog
    // goes away whatever is chosen.
    val recovered by recordVm.recovered.collectAsState()
    val scopeAct = rememberCoroutineScope()
    recovered?.let { r ->
        WorkoutRecoveryDialog(
            recovered = r,
            onAction = { action ->
                recordVm.dismissRecovered()
                when (action) {
                    // Continue → back into the recording screen.
                    RecoveryAction.CONTINUE -> onStartWorkout()
                    // Save / finish → the save form.
                    RecoveryAction.SAVE -> scopeAct.launch { onSaveRecord(recordVm.buildSavePayload()) }
                    // Unlike SAVE, FINISH ends the recovered session before the payload is built.
                    // Both launch in the composition-bound scope, which is cancelled if Home
                    // leaves composition.
                    RecoveryAction.FINISH -> {
                        recordVm.finishRecovered()
                        scopeAct.launch { onSaveRecord(recordVm.buildSavePayload()) }
                    }
                    // Drops the recovered session without saving or opening any screen.
                    RecoveryAction.DISCARD -> recordVm.reset()
                }
            },
            onDismiss = { recordVm.dismissRecovered() },
        )
    }

    // Banner context follows the selected city once the city state is hydrated.
    LaunchedEffect(city.selected.name, city.hydrated) {
        // Before hydration the effect runs but does nothing. After that, each change of the
        // selected name restarts it and calls `onCity` once. For example, the hydrated flag
        // flipping from false to true gives one call for the current city.
        if (city.hydrated) bannerVm.onCity(city.selected.name)
    }

    // City picker presentation state.
    val cityPickerOpenState = remember { mutableStateOf(false) }
    // The header item gets the State object itself, so it can open the sheet by writing to it,
    // while this delegate reads and closes it here.
    var cityPickerOpen by cityPickerOpenState
    // Whether Home is currently resumed; gates the 1 Hz recording tick below.
    val homeActive = remember { mutableStateOf(true) }
    // On "locate me" from the picker: request location permission and relocate once granted.
    val requestDeviceLocation = rememberCityLocationPermissionRequest { granted ->
        if (granted) homeViewModel.relocate()
    }
    // Picking a city or following location closes the sheet. "Locate me" leaves it open while the
    // permission request and relocation run.
    if (cityPickerOpen) {
        HomeCityPickerSheet(
            state = city,
            onPick = { homeViewModel.selectCity(it); cityPickerOpen = false },
            onFollowLocation = { homeViewModel.followLocation(); cityPickerOpen = false },
            onRelocate = { requestDeviceLocation() },
            onDismiss = { cityPickerOpen = false },
        )
    }

    // Gender decides whether the female-only entry is shown.
    val authRepo: AuthRepository = koinInject()
    // A change of gender recomposes the list, which adds or drops the female-only item.
    val gender by authRepo.gender.collectAsState()

    // On every resume, refresh stale discovery, banner and workout card data; track pause.
    LifecycleResumeEffect(Unit) {
        // Set on every resume and cleared on pause or dispose. The flag is a key of the ticker
        // effect, so flipping it restarts or stops the tick loop.
        homeActive.value = true
        homeViewModel.refreshDiscoveryIfStale()
        bannerVm.refreshIfStale()
        workoutCardViewModel.refreshIfStale()
        // Runs on pause and also when the effect leaves composition, so the flag never stays true
        // after Home is gone.
        onPauseOrDispose { homeActive.value = false }
    }

    // 1 Hz duration ticker, running only while recording and while Home is resumed.
    val recordPhase = record.phase
    // Either key changing cancels the running loop and relaunches. For example, RECORDING with
    // Home resumed gives one `tick` per second; a pause flips `homeActive` to false, so the
    // relaunch returns at once.
    LaunchedEffect(recordPhase, homeActive.value) {
        if (record.phase != RecordPhase.RECORDING || !homeActive.value) return@LaunchedEffect
        // Ends only by cancellation, when a key changes or Home leaves composition; `delay` is the
        // point where that cancellation takes effect.
        while (true) {
            delay(1_000L)
            recordVm.tick()
        }
    }

    // Check once on entry whether a safety notice should be shown, then route it to its modal.
    val safetyOrchestrator: SafetyNoticeOrchestrator = koinInject()
    // Null means no safety modal is shown; it is cleared again by the dismiss callback.
    var pendingNotice by remember { mutableStateOf<PendingNotice?>(null) }
    LaunchedEffect (Unit) {
        // Runs once each time Home enters composition; a null result leaves the screen without a
        // modal.
        pendingNotice = safetyOrchestrator.checkOnce ()
    }
    pendingNotice?.let { pending ->
        // Records the dismissal and clears the pending notice.
        val onSafetyDismiss: (Boolean) -> Unit = { watchedToEnd ->
            safetyOrchestrator.recordDismiss(pending, watchedToEnd)
            pendingNotice = null
        }
        // Scenes are matched as plain strings. MANUAL_REPLAY and REGISTER_FIRST share the video
        // modal, and any unlisted scene falls back to the plain tip.
        when (pending.scene) {
            "FIRST_MEETUP" -> {
                // The first-meetup tip shows the insurance state; viewing the offer leads to KYC.
                val insuranceVm: MeetupInsuranceViewModel = koinViewModel()
                // The insurance state is requested once, when this branch enters composition.
                LaunchedEffect (Unit) { insuranceVm.trigger() }
                val insuranceState by insuranceVm.state.collectAsState()
                // Going to KYC first records a dismissal with `watchedToEnd` false and clears the
                // notice, then navigates.
                SafetyTipModal(
                    pending.scene,
                    onSafetyDismiss,
                    state = insuranceState,
                    onGoKyc = { onSafetyDismiss(false); onGoKyc() },
                )
            }
            "MANUAL_REPLAY",
            "REGISTER_FIRST" -> {
                // The video modal reports whether the video was watched to the end through the
                // same dismiss callback.
                SafetyVideoModal(onSafetyDismiss)
            }
            else -> {
                SafetyTipModal(pending.scene, onSafetyDismiss)
            }
        }
    }

    RaceTheme {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = SbSpacingGenerated.xxl),
        ) {
            // ── Header (city pill + search) ──
            item {
                // The header reads the city state and can write the picker-open state passed here.
                with(HomeLocationSearchItem(onOpenSearch, cityPickerOpenState, cityState)) { Content() }
            }

            // ── Banner carousel ──
            item {
                // The banner item receives the same resumed flag that gates the recording tick.
                with(HomeBannerItem(carousel, bannerVm, onBannerClick, homeActive)) { Content() }
            }

            item { Spacer(Modifier.height(SbSpacingGenerated.md)) }

            // ── Home cards ──
            item {
                with(HomeMoveTilesItem(cards, onCardClick)) { Content() }
            }

            // ── Workout card, only on devices that can record a route ──
            if (trackerSupported) {
                item {
                    // The State objects are passed unread, so their values are read inside this
                    // item.
                    HomeWorkoutCardItem(recordVm, onStartWorkout, recordState, summary)
                }
            }

            // ── Match entry ──
            item {
                PopularSportsItem(onOpenMatch, onOpenMatchCategory)
            }

            // ── Recommended routes ──
            item {
                RecommendedRoutesItem(onRouteClick, onMoreRoutes, featuredRoutesState)
            }

            // ── Recommended buddies ──
            item {
                RecommendedBuddiesItem(onOpenMatch, onPublishDynamic, onOpenProfile, buddies)
            }

            // ── Female-only entry, shown only when gender == FEMALE ──
            if (gender == Gender.FEMALE) {
                // Evaluated while the list content is built, so a gender change adds or removes
                // this item on recomposition.
                item {
                    GroupTopicsItem(onOpenGroups)
                }
            }

            // ── Venues card ──
            item {
                // The venues State is passed unread; the item reads the current list itself.
                HotVenuesItem(onOpenVenues, onOpenVenue, venues)
            }
        }
    }
}
