package com.rensavan.feature.shell.home.banner

import com.rensavan.core.platform.epochMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Batched, fire-and-forget banner telemetry: an impression is recorded once per banner
 * per reporter, a click every time. Send failures are swallowed.
 *
 * Queued events are flushed once [FLUSH_AT] are pending or [FLUSH_INTERVAL_MS] has passed
 * since the last flush; each request carries at most [MAX_EVENTS_PER_REQUEST] elements,
 * each with a count of at most [MAX_COUNT].
 *
 * Only [flush] launches a coroutine onto [scope]; [merge] is pure.
 */
class BannerEventReporter(
    private val send: suspend (BannerEventsBody) -> Unit,
    private val scope: CoroutineScope,
    private val platform: String,
    private val now: () -> Long = { epochMillis() },
) {
    private val impressed = mutableSetOf<String>()
    private val pending = mutableListOf<BannerEventDto>()
    private var lastFlushAt = now()

    fun impression(bannerId: String) {
        // The set is never cleared, so each banner reports one impression for this reporter's
        // lifetime.
        if (impressed.add(bannerId)) enqueue(bannerId, "IMPRESSION")
    }

    fun click(bannerId: String) = enqueue(bannerId, "CLICK")

    /** Send whatever is queued. No-op when empty. */
    fun flush() {
        if (pending.isEmpty()) return
        // Copy before clearing, so events enqueued later go to the next batch, not this one.
        val batch = pending.toList()
        pending.clear()
        lastFlushAt = now()
        // Each chunk is sent in its own coroutine, so one failing send doesn't stop the others.
        merge(batch).chunked(MAX_EVENTS_PER_REQUEST).forEach { chunk ->
            scope.launch { runCatching { send(BannerEventsBody(platform, chunk)) } }
        }
    }

    private fun enqueue(bannerId: String, kind: String) {
        pending += BannerEventDto(bannerId, kind, 1)
        // The interval is only checked here, so an idle reporter keeps queued events until another
        // event arrives or flush is called.
        if (pending.size >= FLUSH_AT || now() - lastFlushAt >= FLUSH_INTERVAL_MS) flush()
    }

    companion object {
        private const val FLUSH_AT = 20
        private const val FLUSH_INTERVAL_MS = 30_000L
        private const val MAX_EVENTS_PER_REQUEST = 50
        private const val MAX_COUNT = 20

        /**
         * Collapse a batch's duplicate (bannerId, kind) pairs into summed counts, split into
         * elements of at most [MAX_COUNT] each. Keeps first-seen ordering.
         */
        fun merge(events: List<BannerEventDto>): List<BannerEventDto> {
            val out = LinkedHashMap<Pair<String, String>, Int>()
            for (e in events) out.merge(e.bannerId to e.kind, e.count) { a, b -> a + b }
            return out.flatMap { (key, total) ->
                buildList {
                    var remaining = total
                    // A total of 45 becomes elements of 20, 20 and 5; a total of zero or less
                    // yields no element.
                    while (remaining > 0) {
                        val c = minOf(remaining, MAX_COUNT)
                        add(BannerEventDto(key.first, key.second, c))
                        remaining -= c
                    }
                }
            }
        }
    }
}
