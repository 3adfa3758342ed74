package com.rensavan.core.amap

/**
 * [AmapKeyProvider] over a one-value cache: [stubKey] (the built-in key) until the cache or the
 * remote config gives another; a new remote key is written to the cache.
 */
class DefaultAmapKeyProvider(
    private val readCache: suspend () -> String?,
    private val writeCache: suspend (String) -> Unit,
    private val stubKey: String,
) : AmapKeyProvider {

    @Volatile
    private var key: String = stubKey

    override fun current(): String = key

    override suspend fun warmUp() {
        readCache()?.takeIf { it.isNotBlank() }?.let { key = it }
    }

    override suspend fun refresh(remoteKey: String): String? {
        if (remoteKey.isBlank() || remoteKey == key) return null
        writeCache(remoteKey)
        key = remoteKey
        return remoteKey
    }
}
