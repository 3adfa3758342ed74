/*
 * Caches fetched map bytes per frame behind a mutex, dropping the eldest entry once the size
 * passes maxEntries, and after a MAP_UNAVAILABLE error it returns null for every later call on
 * this instance. The lock covers only the flag and cache access, and the fetch itself runs outside
 * it.
 */
package com.rensavan.feature.route.replay

import com.rensavan.core.network.ktor.SbHttpException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 静态底图：按帧缓存拉取结果（最多 [maxEntries] 条，LRU 淘汰），并把服务端 MAP_UNAVAILABLE
 * 记为实例级不可用，之后的请求直接返回 null。
 */
internal class StaticMapLoader(
    private val fetch: suspend (MapFrame) -> ByteArray,
    private val maxEntries: Int = 60,
) {
    private val mutex = Mutex()
    /**
     * Insertion order serves as recency: a hit is removed and reinserted at the end, so eviction
     * takes the first key.
     */
    private val cache = LinkedHashMap<MapFrame, ByteArray>()
    private var unavailable = false

    /** 成功拉取（或命中缓存）返回字节；MAP_UNAVAILABLE / 其他失败返回 null。 */
    suspend fun load(frame: MapFrame): ByteArray? {
        mutex.withLock {
            if (unavailable) return null
            cache.remove(frame)?.let {
                cache[frame] = it // LRU：命中后移到队尾
                return it
            }
        }
        val bytes = try {
            fetch(frame)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops instead of receiving null.
            throw e
        } catch (e: Throwable) {
            if ((e as? SbHttpException)?.error?.code == "MAP_UNAVAILABLE") {
                mutex.withLock { unavailable = true }
            }
            // Any other failure yields null without caching, so the frame is fetched again next
            // time.
            return null
        }
        mutex.withLock {
            cache[frame] = bytes
            while (cache.size > maxEntries) cache.remove(cache.keys.first())
        }
        return bytes
    }
}
