package com.rensavan.feature.route.track.session

import com.rensavan.core.common.coroutines.ioDispatcher
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.feature.route.track.TrackPoint
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Запись сессии тренировки: буфер точек, тайминги чекпоинтов и владение сессией по user_id.
 *
 * Все файловые операции выполняются по порядку одним воркером через канал операций без ограничения
 * ёмкости, так что постановка операции не приостанавливает вызывающего. Ошибки операций воркер
 * не пробрасывает, а пишет в диагностику.
 */
class WorkoutSessionRecorder(
    private val store: WorkoutSessionStore,
    /** Текущий user_id либо null. */
    private val currentUid: () -> String?,
    dispatcher: CoroutineDispatcher = ioDispatcher(),
) {
    private val ops = Channel<() -> Unit>(capacity = Channel.UNLIMITED)

    /**
     * Buffer and timing fields are used only by callers. The worker receives only copies: the
     * batch and the header.
     */
    private val pending = ArrayList<TrackPoint>()

    /** Время последнего сброса точек и последней записи шапки. */
    private var lastFlushAtMs: Long = 0L
    private var lastHeaderAtMs: Long = 0L
    private var uid: String? = null

    init {
        // Единственный воркер: выполняет операции из канала по очереди.
        CoroutineScope(SupervisorJob() + dispatcher).launch {
            for (op in ops) {
                try {
                    op()
                } catch (ce: CancellationException) {
                    throw ce // отмену не глотаем
                } catch (t: Throwable) {
                    // в диагностику уходит только класс ошибки, без текста
                    DiagRecorder.err("WORKOUT_SESSION_IO", t::class.simpleName)
                }
            }
        }
    }

    /** Ставит операцию в очередь воркера. */
    private fun enqueue(op: () -> Unit) {
        // ops is never closed in this class, so trySend on an unlimited channel always succeeds
        // and never suspends.
        ops.trySend(op)
    }

    /**
     * Начало сессии: сбрасывает буфер, запоминает владельца и пишет шапку новой сессии.
     */
    fun begin(header: WorkoutSessionHeader) {
        pending.clear()
        uid = currentUid()
        lastFlushAtMs = header.startedAtMs
        lastHeaderAtMs = header.aliveAtMs
        // The copy fixes the owner when the write is queued, so later changes to uid don't reach
        // it.
        val header = header.copy(uid = uid)
        enqueue { store.startNew(header) }
    }

    /** Новая точка трека. */
    fun onPoint(point: TrackPoint) {
        pending += point
        // Либо буфер полон, либо с прошлого сброса прошёл интервал — по времени самой точки.
        if (pending.size >= FLUSH_POINTS || point.tsMs - lastFlushAtMs >= FLUSH_INTERVAL_MS) {
            flushPoints(point.tsMs)
        }
    }

    /**
     * Чекпоинт: накопленные точки дописываются в журнал, шапка перезаписывается.
     */
    fun checkpoint(header: WorkoutSessionHeader) {
        // Points are queued before the header, and the single worker keeps that order on disk.
        flushPoints(header.aliveAtMs)
        lastHeaderAtMs = header.aliveAtMs
        val header = header.copy(uid = uid)
        enqueue { store.writeHeader(header) }
    }

    /**
     * Делает чекпоинт, только если с последней записи шапки прошло не меньше [HEARTBEAT_MS].
     */
    fun heartbeat(nowMs: Long, header: () -> WorkoutSessionHeader) {
        // With lastHeaderAtMs = 60 000 this fires at nowMs = 90 000, not at 89 999. The header
        // lambda runs only then.
        if (nowMs - lastHeaderAtMs >= HEARTBEAT_MS) checkpoint(header())
    }

    /** Сбрасывает буфер и владельца и удаляет сохранённую сессию. */
    fun clear() {
        pending.clear()
        uid = null
        enqueue { store.clear() }
    }

    /**
     * Сохранённая сессия для восстановления, либо [LoadResult.NotNow], если текущий пользователь неизвестен.
     */
    suspend fun load(): LoadResult {
        val currentUid = currentUid() ?: return LoadResult.NotNow
        val deferred = CompletableDeferred<SavedWorkout?>()
        // Чтение выполняет воркер после всех ранее поставленных операций; ошибка чтения даёт null.
        enqueue { deferred.complete(runCatching { store.load() }.getOrNull()) }
        val saved = deferred.await() ?: return LoadResult.Nothing
        return when (decideRecovery(saved, currentUid)) {
            RecoveryDecision.OFFER -> {
                // This equals currentUid here, so later checkpoints keep the restored owner.
                uid = saved.header.uid
                LoadResult.Found(saved)
            }
            RecoveryDecision.DISCARD -> {
                // Чужая или слишком короткая сессия: удаляем её с диска.
                enqueue { store.clear() }
                LoadResult.Nothing
            }
        }
    }

    private fun flushPoints(atMs: Long) {
        // This is updated even when nothing is buffered, so the time interval restarts on every
        // flush call.
        lastFlushAtMs = atMs
        if (pending.isEmpty()) return
        // Воркер получает снимок батча, а буфер сразу очищается.
        val batch = pending.toList()
        pending.clear()
        enqueue { store.appendPoints(batch) }
    }

    /** Результат [load]. */
    sealed interface LoadResult {
        /** Найдена сессия, которую можно предложить восстановить. */
        data class Found(val saved: SavedWorkout) : LoadResult

        /** Восстанавливать нечего. */
        data object Nothing : LoadResult

        /** Текущий пользователь неизвестен: решать пока нельзя. */
        data object NotNow : LoadResult
    }

    companion object {
        /** Сброс точек по их количеству в буфере. */
        const val FLUSH_POINTS = 5

        /** Сброс точек по времени с прошлого сброса. */
        const val FLUSH_INTERVAL_MS = 10_000L

        /** Интервал записи шапки в [heartbeat]. */
        const val HEARTBEAT_MS = 30_000L
    }
}

/**
 * Решение восстановления: предлагаем сессию, только когда её владелец — текущий пользователь
 * и в ней есть хотя бы две точки.
 */
internal fun decideRecovery(saved: SavedWorkout, currentUid: String): RecoveryDecision = when {
    // A header saved with a null uid never matches, so it is discarded.
    saved.header.uid != currentUid -> RecoveryDecision.DISCARD
    saved.points.size < 2 -> RecoveryDecision.DISCARD
    else -> RecoveryDecision.OFFER
}
