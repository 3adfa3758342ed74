/*
 * Connectivity levels that the network holder's state flow can carry.
 */
package com.rensavan.core.data.network

enum class NetworkState { Online, Offline, Weak }
