/*
 * Tracks whether the device has internet as one app-wide state flow. The starting value comes from
 * a single check of the active network. After that, a system callback overwrites the value with
 * Online or Offline as matching networks appear and drop.
 */
package com.rensavan.core.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class NetworkStateHolder @Inject constructor(@ApplicationContext context: Context) {
    private val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Declared after cm because currentOnline reads it; swapping the two would use cm before it is
     * set.
     */
    private val _state = MutableStateFlow(if (currentOnline()) NetworkState.Online else NetworkState.Offline)
    val state: StateFlow<NetworkState> = _state.asStateFlow()

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        cm.registerNetworkCallback(request, object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { _state.value = NetworkState.Online }
            override fun onLost(network: Network) { _state.value = NetworkState.Offline }
        })
    }

    /**
     * Returns true only when an active network exists and reports both the internet and validated
     * capabilities; a null network or null capabilities counts as offline.
     */
    private fun currentOnline(): Boolean {
        val activeNetwork = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
