package com.rensavan.feature.auth.loginvideo

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the login-screen background video file in sync:
 * fetch config -> if `enabled` and a URL is set, ensure the file is cached
 * locally (download when missing), fanning out ready-path + opacity.
 * Every step is isolated: any failure emits null (fallback) or keeps the
 * last good state.
 */
class LoginVideoRepository(
    private val remote: LoginVideoRemote,
    private val cache: LoginVideoConfigCache,
    private val files: LoginVideoFiles,
    private val downloader: LoginVideoDownloader,
) {
    private val _ready = MutableStateFlow<LoginVideoReady?>(null)
    val ready: StateFlow<LoginVideoReady?> = _ready.asStateFlow()

    private val _playerFailed = MutableStateFlow(false)
    val playerFailed: StateFlow<Boolean> = _playerFailed.asStateFlow()

    /** Called by the screen's Player error listener. */
    fun markPlayerFailed() { _playerFailed.value = true }

    private val mutex = Mutex()

    suspend fun refresh() {
        // Serializes refreshes so concurrent calls never interleave cache writes, downloads and
        // deletes.
        mutex.withLock {
            // Cached config out immediately (offline-safe).
            val cached = attempt { cache.read() }
            if (cached != null) _ready.value = readyFor(cached)

            // A failed fetch leaves whatever the cached step emitted.
            val fresh = attempt { remote.fetch() } ?: return  // keep last good state
            attempt { cache.write(fresh) }

            // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
            val opacity = fresh.opacity.coerceIn(0, 100)
            if (!fresh.enabled || fresh.url.isBlank()) {
                _ready.value = null
                // Cleanup of stale files when disabled.
                attempt { files.list().forEach { files.delete(it) } }
                return
            }

            val name = loginVideoFileName(fresh.url)
            // A failing exists() yields null, which counts as missing and triggers a download.
            if (attempt { files.exists(name) } != true) {
                val bytes = attempt { downloader.download(fresh.url) }
                val written = bytes != null && attempt { files.write(name, bytes) } != null
                if (!written) {
                    // keep the current video but apply the new opacity
                    _ready.value = _ready.value?.copy(opacity = opacity)
                    return
                }
            }

            // Current file is cached: drop older cached videos.
            attempt { files.list().filter { it != name }.forEach { files.delete(it) } }
            _ready.value = LoginVideoReady(files.absolutePath(name), opacity)
        }
    }

    private fun readyFor(c: LoginVideoConfig): LoginVideoReady? {
        if (!c.enabled || c.url.isBlank()) return null
        val name = loginVideoFileName(c.url)
        // A path is emitted only when the file is already on disk; otherwise null.
        return if (attemptSync { files.exists(name) } == true)
            LoginVideoReady(files.absolutePath(name), c.opacity.coerceIn(0, 100)) else null
    }

    private suspend fun <T> attempt(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        null
    }

    private fun <T> attemptSync(block: () -> T): T? = try {
        block()
    } catch (t: Throwable) {
        null
    }
}
