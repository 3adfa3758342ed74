/*
 * Watches network state and, each time it becomes Online, waits two seconds and resends every
 * stored write over OkHttp. Each row is rebuilt into a request against the current base URL.
 * Success removes the row; failure bumps its attempt count until the cap drops it.
 */
package com.rensavan.core.network.offline

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.common.util.SbLog
import com.rensavan.core.data.network.NetworkState
import com.rensavan.core.data.network.NetworkStateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Replays enqueued writes when network returns to Online.
 * Runs in-process; the host app starts it via [start].
 */
class QueueReplayWorker(
    private val queue: OfflineRequestQueue,
    private val networkStateHolder: NetworkStateHolder,
    private val httpClient: OkHttpClient,
    private val dispatchers: AppDispatchers,
    private val log: SbLog,
    private val baseUrl: () -> String,
) {
    /**
     * Blocking execute calls run on the io dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)

    fun start() {
        scope.launch {
            networkStateHolder.state
                .filter { it == NetworkState.Online }
                .collect {
                    // collect handles emissions one at a time, so a new Online event waits until
                    // the current replay finishes.
                    delay(2_000)
                    replay()
                }
        }
    }

    private suspend fun replay() {
        val items = queue.all()
        if (items.isEmpty()) return
        log.i(TAG, "Replaying ${items.size} pending requests")
        items.forEach { req ->
            val body = req.bodyJson?.toRequestBody("application/json".toMediaType())
            // POST and PUT without a stored body send "{}"; DELETE sends no body.
            val httpReq = Request.Builder().url("${baseUrl()}${req.path}").apply {
                when (req.method) {
                    "POST" -> post(body ?: "{}".toRequestBody("application/json".toMediaType()))
                    "PUT" -> put(body ?: "{}".toRequestBody("application/json".toMediaType()))
                    "DELETE" -> delete()
                }
                // Splitting on the first = only lets a value contain =, and entries without = are
                // skipped.
                req.headersJson.split(",").filter { it.isNotBlank() }.forEach { kv ->
                    val parts = kv.split("=", limit = 2)
                    if (parts.size == 2) {
                        header(parts[0], parts[1])
                    }
                }
            }.build()
            // Exceptions and non-2xx responses both count as failure, and use closes the response.
            val ok = runCatching {
                httpClient.newCall(httpReq).execute().use { it.isSuccessful }
            }.getOrDefault(false)
            if (ok) {
                queue.remove(req)
                log.i(TAG, "Replayed ${req.id} (${req.biz}) OK")
            } else {
                queue.bumpAttempt(req.id)
                // req holds the count read before bumpAttempt, hence the +1: a row read with
                // attempts 2 fails a third time, 3 >= 3, and is removed.
                if (req.attempts + 1 >= MAX_ATTEMPTS) {
                    queue.remove(req)
                    log.w(TAG, "Drop ${req.id} after $MAX_ATTEMPTS attempts")
                }
            }
        }
    }

    companion object {
        private const val MAX_ATTEMPTS = 3
        private const val TAG = "QueueReplayWorker"
    }
}
