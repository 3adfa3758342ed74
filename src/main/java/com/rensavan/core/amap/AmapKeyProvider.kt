package com.rensavan.core.amap

/**
 * The AMap SDK key in use: the built-in key until a newer one is known, either from the local
 * cache ([warmUp]) or from the remote client config ([refresh]).
 */
interface AmapKeyProvider {
    /** The key to apply now. */
    fun current(): String

    /** Loads the cached key, if any, so that [current] returns it. */
    suspend fun warmUp()

    /**
     * Takes the key from the remote config. Returns the key to re-apply when it is new, or null
     * when it is blank or the same as [current].
     */
    suspend fun refresh(remoteKey: String): String?
}
