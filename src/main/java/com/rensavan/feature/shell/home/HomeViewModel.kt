package com.rensavan.feature.shell.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.auth.data.model.cityLabel
import com.rensavan.feature.common.city.CityCatalog
import com.rensavan.feature.common.city.CityEntry
import com.rensavan.feature.guest.api.GuestRemote
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.data.GuestLoadOutcome
import com.rensavan.feature.guest.data.guestLoad
import com.rensavan.feature.route.api.dto.RouteSummaryDto
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.safety.location.LatLng as SbLatLng
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.shell.home.city.HomeCityStore
import com.rensavan.feature.shell.home.city.discoveryCenter
import com.rensavan.feature.shell.home.city.displayCity
import com.rensavan.feature.square.data.SquareRepository
import com.rensavan.feature.square.data.model.SquareUser
import com.rensavan.feature.venue.api.VenueRemote
import com.rensavan.feature.venue.api.dto.VenueDto
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/** Default discovery radius for the buddies surface, in km. */
private const val DEFAULT_DISCOVERY_RADIUS_KM: Double = 20.0

/** Nearby-venue radius in metres. */
private const val NEARBY_VENUE_RADIUS_M: Int = 20_000

class HomeViewModel(
    private val repository: HomeCardsRepository,
    private val routeRepository: RouteRepository,
    internal val squareRepository: SquareRepository,
    internal val venueRemote: VenueRemote,
    private val locationProvider: LocationProvider,
    private val guestRemote: GuestRemote? = null,
    private val authStateHolder: AuthStateHolder? = null,
    private val guestFeatureGate: GuestFeatureGate? = null,
    /** Home city selection / last-shown fallback. May be null. */
    private val homeCityStore: HomeCityStore? = null,
    /**
     * Profile city name, used as a fallback for the city header.
     * `null` leaves it unused.
     */
    private val profileCity: kotlinx.coroutines.flow.StateFlow<String?>? = null,
) : ViewModel() {

    /**
     * The cards upstream is kept for 5 s after the last collector leaves, so a quick resubscribe
     * reuses it.
     */
    val state: StateFlow<HomeUiState> = repository.observeCards()
        .map { cards -> HomeUiState(cards = cards) }
        .stateIn(scope = viewModelScope, started = SharingStarted.WhileSubscribed(5_000), initialValue = HomeUiState())

    private val _featuredRoutes = MutableStateFlow<List<RouteSummaryDto>>(emptyList())
    val featuredRoutes: StateFlow<List<RouteSummaryDto>> = _featuredRoutes.asStateFlow()

    internal val _buddies = MutableStateFlow<HomeSectionState<BuddyItem>>(HomeSectionState.Loading)
    val buddies: StateFlow<HomeSectionState<BuddyItem>> = _buddies.asStateFlow()

    internal val _venues = MutableStateFlow<HomeSectionState<VenueItem>>(HomeSectionState.Loading)
    val venues: StateFlow<HomeSectionState<VenueItem>> = _venues.asStateFlow()

    /**
     * City header state. Seeded once from persisted prefs (the manual
     * selection wins), then mutated by user actions and the located city
     * from `loadDiscovery`.
     */
    private val _city = MutableStateFlow(HomeCityUiState())
    val city: StateFlow<HomeCityUiState> = _city.asStateFlow()

    /** Completes once persisted city prefs are read, so discovery does not
     *  start before a persisted manual pick is known. */
    private val cityHydrated = CompletableDeferred<Unit>()

    // Monotonic discovery-request counter: a newer request wins, so a late
    // run can't clobber a fresh one.
    internal var discoveryGen = 0
    /**
     * Set at the start of every run and cleared only by the latest run, so refreshDiscoveryIfStale
     * skips while any newer run is pending.
     */
    private var discoveryInFlight = false
    private var lastDiscoveryAt = 0L

    /**
     * Guest mode = the auth state is Guest → discovery goes through the guest
     * endpoints; a guest-disabled answer is reported to [guestFeatureGate].
     */
    private val isGuest: Boolean
        get() = authStateHolder?.state?.value is AuthState.Guest

    /**
     * hydrateCity is launched first, but loadDiscovery does not rely on that order: it awaits
     * cityHydrated.
     */
    init {
        hydrateCity()
        refresh()
        loadFeaturedRoutes()
        loadDiscovery()
    }

    /** Restore the user's city pick / last-known-good locality. */
    private fun hydrateCity(): Job = viewModelScope.launch {
        try {
            val store = homeCityStore ?: return@launch
            // A store read that throws counts as no value. A stored name that CityCatalog cannot
            // resolve is also treated as absent.
            val manual = runCatching { store.manualCityName() }.getOrNull()?.let(CityCatalog::resolve)
            val lastShown = runCatching { store.lastShownCityName() }.getOrNull()?.let(CityCatalog::resolve)
            // Profile city is passed to `displayCity` as the last fallback;
            // manual + last-shown still win.
            val profile = profileCity?.value?.let { CityCatalog.resolve(cityLabel(it)) }
            // This update runs before cityHydrated completes, and discovery only sets `located`
            // after awaiting it. So `it.located` here is still the initial value.
            _city.update {
                it.copy(
                    displayCity(manual, it.located, lastShown, profile),
                    manual = manual != null,
                )
            }
        } finally {
            // Seed completes even when the store throws, so later
            // loadDiscovery() calls don't wait on `cityHydrated` forever.
            _city.update { it.copy(hydrated = true) }
            // Completed in `finally`, so this happens at most once, even if the coroutine is
            // cancelled.
            cityHydrated.complete(Unit)
        }
    }

    /** User picked a city from the selector → it overrides GPS and persists. */
    fun selectCity(entry: CityEntry) {
        // The header updates right away. Persisting runs in its own coroutine, so discovery does
        // not wait on storage.
        _city.update { it.copy(selected = entry, manual = true) }
        viewModelScope.launch {
            // Best-effort persist; failures are ignored.
            runCatching { homeCityStore?.setManualCityName(entry.name) }
        }
        loadDiscovery(cityChanged = true)
    }

    /** User switched back to follow-my-location: drop the manual override + pin. */
    fun followLocation() {
        // Without a located city, the header keeps the current selection instead of clearing it.
        _city.update { it.copy(manual = false, selected = it.located ?: it.selected) }
        viewModelScope.launch { runCatching { homeCityStore?.setManualCityName(null) } }
        loadDiscovery(cityChanged = true)
    }

    /** 重新定位: re-center on the current GPS fix + refresh discovery. */
    fun relocate() {
        // loadDiscovery() itself is never throttled. Clearing the timestamp only lifts the
        // cooldown in refreshDiscoveryIfStale.
        lastDiscoveryAt = 0L // allow a force re-run
        loadDiscovery()
    }

    private suspend fun resolveLocatedCity(gps: LatLng) {
        val name = runCatching {
            locationProvider.cityNameOrNull(SbLatLng(gps.lat, gps.lng))
        }.getOrNull()
        // If the locality cannot be named or resolved, the city state and the stored last-shown
        // name stay unchanged.
        val entry = CityCatalog.resolve(name) ?: return
        _city.update { s ->
            s.copy(
                located = entry,
                // No manual pick → the header follows the live locality.
                selected = if (s.manual) s.selected else entry,
            )
        }
        // Only a resolved locality is stored as last-shown. A write failure is ignored.
        runCatching { homeCityStore?.setLastShownCityName(entry.name) }
    }

    /** Refresh cards from the server (pull-to-refresh). */
    fun refresh(): Job = viewModelScope.launch { repository.refresh() }

    /**
     * Reload the discovery surfaces when Home re-enters, but skip calls made
     * within [minIntervalMs] of the last settled run.
     */
    fun refreshDiscoveryIfStale(minIntervalMs: Long = DISCOVERY_MIN_INTERVAL_MS) {
        if (discoveryInFlight) return
        // A zero timestamp means no run has settled yet, or a re-run was forced, so the cooldown
        // is skipped. Example: with the 30_000 ms default, a call 12 s after the last settled run
        // returns early.
        if (lastDiscoveryAt != 0L && epochMillis() - lastDiscoveryAt < minIntervalMs) return
        loadDiscovery() // also retries an EMPTY buddies/venues that a prior failure left
        // Retry the route path independently of the discovery cooldown: a failed
        // featured-routes load would otherwise stay empty while the cooldown
        // skips the retry.
        if (_featuredRoutes.value.isEmpty()) loadFeaturedRoutes()
    }

    private fun loadFeaturedRoutes(): Job = viewModelScope.launch {
        if (!isGuest) {
            // A failed signed-in fetch keeps the previous list, which refreshDiscoveryIfStale
            // retries while it is empty.
            routeRepository.featured().getOrNull()?.let { _featuredRoutes.value = it }
            return@launch
        }
        // Without a guest remote, guests get no featured routes at all.
        val remote = guestRemote ?: return@launch
        when (val outcome = guestLoad { featuredRoutesOutcome(remote) }) {
            is GuestLoadOutcome.Success -> _featuredRoutes.value = outcome.data
            GuestLoadOutcome.GuestDisabled -> guestFeatureGate?.reportDisabled()
            // Network / server errors degrade silently to the existing
            // featuredRoutes state.
            else -> Unit
        }
    }

    private fun loadDiscovery(cityChanged: Boolean = false): Job = viewModelScope.launch {
        // The generation is taken before any suspension, so a call made later always gets a higher
        // number and wins.
        val gen = ++discoveryGen
        discoveryInFlight = true
        // City change (switch/follow) flips BOTH lists back to Loading so a
        // stale Found can never linger under the new city. A same-city retry
        // keeps the current states.
        if (cityChanged) {
            // A city change restarts the cooldown until this run settles.
            lastDiscoveryAt = 0L
            _buddies.value = HomeSectionState.Loading
            _venues.value = HomeSectionState.Loading
        }
        try {
            // Wait for the persisted-city seed so a manual pick (or the
            // last-shown fallback) is the starting point — GPS only re-centers
            // when the user hasn't pinned a city.
            cityHydrated.await()
            _city.update { it.copy(locating = true) }
            // Discovery should fail soft: if location fails/empty, render
            // explicit empty/error states instead of hanging loading forever.
            val gpsFix = locationProvider
                .getCurrentLatLng()
                .getOrNull()
                ?.let { LatLng(it.lat, it.lng) }
            gpsFix?.let { resolveLocatedCity(it) }
            // locateFailed reflects only the device fix. discoveryCenter may still fall back to
            // a city point, so sections can load while this is true.
            _city.update { it.copy(locating = false, locateFailed = gpsFix == null) }
            val s = _city.value
            val center = discoveryCenter(
                gps = gpsFix,
                selected = s.selected,
                located = s.located,
                manual = s.manual,
            )
            // The center is a city point, not a device fix.
            val cityFallback = center.point != null && !center.hasLocation
            // Device position for venue distances; only when it is a real fix.
            val userPoint = if (center.hasLocation) center.point else null
            // Guest mode is read once, so both surfaces of one run use the same endpoints even if
            // the auth state changes mid-run.
            val guest = isGuest

            // Two independent surfaces: each settles its OWN state the moment it returns.
            val b = launch { loadBuddies(center, cityFallback, gen, cityChanged, guest) }
            val v = launch { loadVenues(center, userPoint, gen, cityChanged, guest) }
            // Both surfaces must finish before the throttle timestamp is set, so a half-settled
            // run never starts the cooldown.
            b.join()
            v.join()
            // Only the latest run that settled restarts the throttle window.
            if (gen == discoveryGen) lastDiscoveryAt = epochMillis()
        } finally {
            // Only the latest run clears the in-flight flag.
            if (gen == discoveryGen) discoveryInFlight = false
        }
    }

    /**
     * Keeps a previously found list when a refresh comes back empty; every
     * other result replaces the current state.
     */
    internal fun <T> HomeSectionState<T>.preserveOnBlank(
        next: HomeSectionState<T>,
    ): HomeSectionState<T> =
        if (next is HomeSectionState.Empty && this is HomeSectionState.Found) this else next

    /** Nearby users for a guest; a guest-disabled answer is reported to
     *  [guestFeatureGate] and, like any failure, yields an empty list. */
    internal suspend fun fetchGuestSquareUsers(user: LatLng?, radiusKm: String): List<SquareUser> {
        // Without a guest remote, the section settles as Empty rather than Error.
        val remote = guestRemote ?: return emptyList()
        return when (val outcome = guestLoad { fetchGuestSquareUsersOutcome(remote, user, radiusKm) }) {
            is GuestLoadOutcome.Success -> outcome.data.items.map {
                SquareUser(
                    userId = it.userId,
                    nickname = it.nickname,
                    avatarUrl = it.avatarUrl,
                    gender = it.gender,
                    distanceM = null,
                    distanceBucket = it.distanceBucket,
                )
            }
            // The gate is told the guest feature is off, and the section then settles like any
            // empty answer.
            GuestLoadOutcome.GuestDisabled -> {
                guestFeatureGate?.reportDisabled()
                emptyList()
            }
            else -> emptyList()
        }
    }

    internal suspend fun fetchGuestVenues(point: LatLng, radius: Int): List<VenueDto> {
        val remote = guestRemote ?: return emptyList()
        return when (val outcome = guestLoad { fetchGuestVenuesOutcome(remote, point, radius) }) {
            is GuestLoadOutcome.Success -> outcome.data
            GuestLoadOutcome.GuestDisabled -> {
                guestFeatureGate?.reportDisabled()
                emptyList()
            }
            else -> emptyList()
        }
    }

    companion object {
        /**
         * Default cooldown for refreshDiscoveryIfStale, measured from the last settled run.
         */
        const val DISCOVERY_MIN_INTERVAL_MS: Long = 30_000L
    }
}
