/*
 * Keeps one WebSocket session alive: connect() or reconnectNow() launches runLoop, which fetches a
 * token, runs the connector, then backs off and retries until a manual close, a missing token or
 * too many attempts. Incoming text frames are decoded into the shared events flow that subscribe()
 * filters by type. Events from emit() wait in the outgoing channel until the connector pulls them.
 * connectionState reports each lifecycle step, and reconnectNow() can cut a back-off wait short
 * through the wake channel.
 */
package com.rensavan.core.socket

import com.rensavan.core.common.coroutines.AppDispatchers
import com.rensavan.core.common.util.SbLog
import com.rensavan.core.diag.DiagRecorder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlin.reflect.KClass

/**
 * Клиент на одном WebSocket. Переподключение — [ReconnectBackoff], авторизация — токеном в query
 * (токен запрашивается заново на каждом коннекте через [tokenProvider]), события — [FrameCodec].
 */
class SocketClientImpl(
    private val connector: WsConnector,
    private val backoff: ReconnectBackoff,
    private val dispatchers: AppDispatchers,
    private val log: SbLog,
    private val tokenProvider: (suspend () -> String?)? = null,
    /** Вызывается при отказе авторизации — обновить сессию, чтобы следующая попытка
     *  реконнекта пошла со свежим токеном. */
    private val onAuthRejected: suspend () -> Unit = {},
) : SocketClient {

    // SupervisorJob keeps a failed loop coroutine from cancelling the scope, so later connect()
    // calls can still launch on it.
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    private val _state = MutableStateFlow<SocketState>(SocketState.Disconnected)
    override val connectionState: StateFlow<SocketState> = _state.asStateFlow()
    // With no replay, events emitted while nobody subscribes are lost, and when 64 events are
    // buffered for a slow subscriber, emit suspends the read callback.
    private val _events = MutableSharedFlow<SocketEvent>(extraBufferCapacity = 64)
    // Events queued while disconnected stay here and are sent once a later session starts pulling
    // through nextOutgoing.
    private val outgoing = Channel<SocketEvent>(Channel.BUFFERED)

    private var url = ""
    private var token = ""
    private var loopJob: Job? = null
    private var manualClose = false
    private var attempt = 0
    // Conflated, so many reconnectNow() calls during one back-off collapse into a single wake-up.
    private val wake = Channel<Unit>(Channel.CONFLATED)

    // url and token are replaced even when the loop is already running, so the next attempt picks
    // them up, but attempt is reset only when a new loop starts.
    override fun connect(accessToken: String, baseUrl: String) {
        token = accessToken
        url = baseUrl
        manualClose = false
        if (loopJob?.isActive == true) return
        attempt = 0
        loopJob = scope.launch { runLoop() }
    }

    /** Переподключиться сейчас, не дожидаясь back-off. См. [SocketClient.reconnectNow]. */
    override fun reconnectNow() {
        // An empty url means connect() has never been called, so there is nothing to reconnect to.
        if (manualClose || url.isEmpty()) return
        if (loopJob?.isActive != true) {             // цикл не поднят — поднять с url/token
            attempt = 0
            loopJob = scope.launch { runLoop() }
            return
        }
        if (_state.value !== SocketState.Connected) { // сидит в backoff — разбудить раньше
            wake.trySend(Unit)
        }
    }

    private suspend fun runLoop() {
        while (!manualClose) {
            setState(if (attempt == 0) SocketState.Connecting else SocketState.Reconnecting)
            // Токен заново на каждом коннекте. Нет токена — Disconnected, без back-off.
            val provider = tokenProvider
            // Without a provider the token from connect() is reused; if the provider throws, the
            // previous token is kept, while cancellation is rethrown so disconnect() still stops
            // the loop.
            val freshToken: String? = if (provider == null) {
                token
            } else {
                try {
                    provider.invoke()
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    token
                }
            }
            // The loop then ends, so a later reconnectNow() sees an inactive job and starts over
            // with attempt = 0.
            if (freshToken.isNullOrBlank()) {
                setState(SocketState.Disconnected)
                break
            }
            token = freshToken
            // end is null when run throws, and that null is still passed to nextReconnectAttempt.
            val end = try {
                connector.run(
                    url = "$url?token=$token",
                    onOpen = {
                        setState(SocketState.Connected)
                        // Подключились — сбросить накопленные wake-запросы, чтобы они не прервали
                        // следующий back-off.
                        while (wake.tryReceive().isSuccess) { /* дренировать */ }
                    },
                    onText = { text -> FrameCodec.decode(text)?.let { _events.emit(it) } },
                    nextOutgoing = { FrameCodec.encode(outgoing.receive()) },
                )
            } catch (ce: CancellationException) {
                throw ce // отмена — не глотать
            } catch (e: Exception) {
                log.w(TAG, "ws failure: ${e.message}")
                DiagRecorder.ws("failed ${e::class.simpleName}")
                null
            }
            // A disconnect() during the session stops here, with no diagnostics, retry or
            // back-off.
            if (manualClose) break
            // Диагностика: исход сессии.
            end?.let {
                DiagRecorder.ws("closed code=${it.closeCode ?: "-"} lasted=${it.lastedMs}ms opened=${it.opened}")
            }
            attempt = nextReconnectAttempt(attempt, end)
            if (end?.isAuthRejected == true) {
                log.w(TAG, "ws auth rejected, refreshing session before retry")
                DiagRecorder.err("WS_AUTH_REJECTED", "attempt=$attempt")
                // Обновить сессию, чтобы следующий run() подключился со свежим токеном.
                try {
                    onAuthRejected()
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    log.w(TAG, "session refresh after ws auth rejection failed: ${e.message}")
                }
            }
            // The loop stops once nextReconnectAttempt returns more than 10, for example 11;
            // Offline stays until reconnectNow() or connect() starts a fresh loop.
            if (attempt > MAX_ATTEMPTS) {
                setState(SocketState.Offline)
                break
            }
            setState(SocketState.Reconnecting)
            // The wait below returns null on timeout and Unit when woken; either way the loop
            // retries.
            val delayMs = backoff.nextDelayMs(attempt)
            DiagRecorder.ws("retry in ${delayMs}ms attempt=$attempt")
            // Ждать back-off; reconnectNow() может разбудить раньше через wake.
            withTimeoutOrNull(delayMs) { wake.receive() }?.let { DiagRecorder.ws("retry now (woken)") }
        }
        // Only the manual-close exit resets to Disconnected here; the no-token and Offline exits
        // have already set their own state.
        if (manualClose) setState(SocketState.Disconnected)
    }

    private fun setState(s: SocketState) {
        // The identity check skips repeated transitions such as Reconnecting set twice per retry,
        // keeping the diagnostics log free of duplicates.
        if (_state.value === s) return
        _state.value = s
        DiagRecorder.ws(s.name) // переход жизненного цикла (connect/reconnect/disconnect/offline)
    }

    override fun disconnect() {
        // The flag is set before cancelling so any loop check still reached sees the close; queued
        // outgoing events are not cleared.
        manualClose = true
        loopJob?.cancel()
        setState(SocketState.Disconnected)
    }

    // The cast holds because the filter passes only instances of type, subclasses included.
    @Suppress("UNCHECKED_CAST")
    override fun <E : SocketEvent> subscribe(type: KClass<E>): Flow<E> =
        _events.asSharedFlow().filter { type.isInstance(it) }.map { it as E }

    override fun emit(event: SocketEvent) {
        // The trySend result is ignored, so an event is silently dropped when the buffer is full.
        outgoing.trySend(event)
    }

    companion object {
        private const val TAG = "SocketClient"
        /** Потолок попыток перед Offline. */
        private const val MAX_ATTEMPTS = 10
    }
}
