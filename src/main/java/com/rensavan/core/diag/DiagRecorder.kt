/*
 * Keeps a bounded, in-memory timeline of diagnostic events that can be exported as text. Each
 * typed helper calls record, which takes the next sequence number, stamps the time, truncates the
 * message and appends the entry to a capped list held in a StateFlow, so observers see every
 * change. dump renders the kept entries relative to the earliest one shown, and clear empties
 * them. In this file only err applies scrub.
 */
package com.rensavan.core.diag

import com.rensavan.core.platform.epochMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * 诊断记录器：进程内 ring buffer（仅内存）。
 *
 * 只记录**结构化事件**（nav / host / ws / bridge / share / err / net）。
 * [scrub] 正则覆盖 分享码 / 短链码 / linkCode / inviteCode / 长数字 id / 手机号 / 长 token。
 */
public object DiagRecorder {
    public data class Entry(
        val seq: Long,
        val atMillis: Long,
        val kind: String,
        val msg: String,
    )

    public const val CAPACITY: Int = 500
    private const val MAX_MSG = 240

    private val _entries = MutableStateFlow<List<Entry>>(emptyList())
    public val entries: StateFlow<List<Entry>> = _entries

    private val _seq = MutableStateFlow(0L)

    /** 自动修复总开关：为 true 时禁用自动修复。 */
    public val disableAutoFix: MutableStateFlow<Boolean> = MutableStateFlow(false)

    public fun record(kind: String, msg: String) {
        // The compare-and-set loop gives each call a distinct seq, even when record runs
        // concurrently.
        val s = _seq.updateAndGet { it + 1 }
        val e = Entry(s, epochMillis(), kind, msg.take(MAX_MSG))
        // Keeps at most CAPACITY entries: with 500 already held, drop(1) removes the oldest before
        // appending, which leaves 500.
        _entries.update { old -> (if (old.size >= CAPACITY) old.drop(old.size - CAPACITY + 1) else old) + e }
    }

    public fun nav(route: String?) = record("NAV", route ?: "(null)")

    public fun host(msg: String) = record("HOST", msg)

    public fun ws(msg: String) = record("WS", msg)

    public fun bridge(msg: String) = record("BRIDGE", msg)

    public fun share(msg: String) = record("SHARE", msg)

    /**
     * Only the message is scrubbed, and a null message records the bare code.
     */
    public fun err(code: String, message: String?) = record("ERR", code + (message?.let { " " + scrub(it) } ?: ""))

    /** 网络响应：仅记录 方法+路径+HTTP 码+耗时（可带失败原因）；**不记 headers/body**。 */
    public fun net(method: String, path: String, status: Int?, elapsedMs: Long, failure: String? = null) {
        val sb = StringBuilder()
        sb.append(method).append(' ').append(path).append(' ')
        sb.append(status?.toString() ?: "-").append(' ').append(elapsedMs).append("ms")
        if (failure != null) sb.append(" !").append(failure)
        record("NET", sb.toString())
    }

    public fun clear() {
        _entries.value = emptyList()
    }

    /** 导出 sinceMillis 之后的事件时间线，时间为相对首条事件的秒数。 */
    public fun dump(sinceMillis: Long = 0L): String {
        val list = _entries.value.filter { it.atMillis >= sinceMillis }
        if (list.isEmpty()) return "(无事件)"
        val start = list.first().atMillis
        // Example: an entry 1500 ms after the first renders as "+   1.500s NAV    " followed by
        // its message.
        return list.joinToString("\n") { e ->
            val dt = relSeconds(e.atMillis - start)
            "+" + dt.padStart(8) + "s " + e.kind.padEnd(6) + " " + e.msg
        }
    }

    private fun relSeconds(ms: Long): String {
        val s = ms / 1000
        // Milliseconds are zero-padded, so 5 ms becomes 0.005.
        val f = ms % 1000
        return "$s." + f.toString().padStart(3, '0')
    }

    // region 脱敏
    private val reReportCode = Regex("/shares/(?!(?:send|claim)(?![A-Za-z0-9_\\-]))[A-Za-z0-9_\\-]+")
    private val reShortCode = Regex("/s/[A-Za-z0-9_\\-]+")
    private val reLinkCode = Regex("(linkCode|inviteCode)=[^&\\s\\],]+")
    private val reLongId = Regex("\\d{15,18}") // 身份证/ID
    private val rePhone = Regex("1\\d{10}")
    private val reLongToken = Regex("[A-Za-z0-9_\\-]{40,}")

    /**
     * Replacements run in order. Share paths keep /shares/send and /shares/claim but mask other
     * codes. Digit runs of 15 to 18 become [id] before the phone pattern can match inside them.
     * Long tokens are handled last, after the codes are already masked.
     */
    public fun scrub(s: String): String {
        return s
            .replace(reReportCode, "/shares/{code}")
            .replace(reShortCode, "/s/{code}")
            .replace(reLinkCode, "$1={code}")
            .replace(reLongId, "[id]")
            .replace(rePhone, "[phone]")
            .replace(reLongToken, "[token]")
    }
    // endregion
}

/**
 * Applies f inside a compare-and-set retry loop and returns the value it stored, so f may run more
 * than once.
 */
private inline fun MutableStateFlow<Long>.updateAndGet(f: (Long) -> Long): Long {
    while (true) {
        val prev = value
        val next = f(prev)
        if (compareAndSet(prev, next)) return next
    }
}
