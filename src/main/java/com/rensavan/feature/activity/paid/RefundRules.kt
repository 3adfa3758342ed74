/*
 * Checks refund policies, quotes a refund from one, and builds edited copies. Editors return a new
 * policy instead of changing the input, and setHoursRaw leaves sorting to normalize. quote takes
 * the first tier that matches, so it depends on the order that validate enforces.
 */
package com.rensavan.feature.activity.paid

object RefundRules {
    const val MAX_TIERS = 4

    /** 校验。返回错误文案或 null（合法）*/
    fun validate(p: RefundPolicy): String? {
        if (p.tiers.isEmpty() || p.tiers.size > MAX_TIERS) return "退款时段须 1–4 段"
        for (t in p.tiers) if (t.h !in 1..720) return "小时数须在 1–720 之间"
        for (t in p.tiers) if (t.p !in 0..100) return "退款比例须在 0–100 之间"
        if (p.rest !in 0..100) return "退款比例须在 0–100 之间"
        // From one tier to the next, hours must strictly fall and percentages must not rise.
        for (i in 1 until p.tiers.size) {
            if (p.tiers[i].h >= p.tiers[i - 1].h) return "时段须按距开始时间从长到短排列"
            if (p.tiers[i].p > p.tiers[i - 1].p) return "越靠近开始，退款比例不能更高"
        }
        if (p.rest > p.tiers.last().p) return "最后一段之后的比例不能高于前一段"
        return null
    }

    /** 本地即时测算（时区无感：取两个绝对毫秒相减）*/
    fun quote(p: RefundPolicy, paidFen: Int, startAtMs: Long, nowMs: Long): LocalRefundQuote {
        val hoursToStart = (startAtMs - nowMs) / 3_600_000.0
        // Picks the first tier whose threshold is reached. With tiers (48h, 100%) and (24h, 50%),
        // a start 30h away gives index 1 and 50%. After the start no tier matches, so rest
        // applies.
        val idx = p.tiers.indexOfFirst { hoursToStart >= it.h }
        val tierPct = if (idx >= 0) p.tiers[idx].p else p.rest
        // The Long product avoids Int overflow. Division truncates, so 999 fen at 50% refunds 499.
        val refund = (paidFen.toLong() * tierPct / 100).toInt()
        return LocalRefundQuote(tierPct, refund, if (idx >= 0) idx else null, hoursToStart)
    }

    // ── 编辑辅助（产生新策略）──
    fun addTier(p: RefundPolicy): RefundPolicy {
        if (p.tiers.size >= MAX_TIERS) return p
        val last = p.tiers.last()
        // Needs at least one tier. After (24, 50) it appends (12, 25).
        return p.copy(tiers = p.tiers + RefundTier((last.h / 2).coerceAtLeast(1), ((last.p + 1) / 2).coerceAtLeast(0)))
    }

    fun removeTier(p: RefundPolicy, i: Int): RefundPolicy {
        if (p.tiers.size <= 1) return p
        if (i !in p.tiers.indices) return p
        return p.copy(tiers = p.tiers.filterIndexed { idx, _ -> idx != i })
    }

    /**
     * Re-sorts after the edit, so the edited tier may move to another index. Zero hours passes
     * here but fails validate.
     */
    fun setHours(p: RefundPolicy, i: Int, v: Int): RefundPolicy =
        p.copy(tiers = p.tiers.mapIndexed { idx, t -> if (idx == i) t.copy(h = v.coerceIn(0, 720)) else t }.sortedByDescending { it.h })

    /** 不排序（之后可用 normalize 排序）*/
    fun setHoursRaw(p: RefundPolicy, i: Int, v: Int): RefundPolicy =
        p.copy(tiers = p.tiers.mapIndexed { idx, t -> if (idx == i) t.copy(h = v.coerceIn(0, 720)) else t })

    fun normalize(p: RefundPolicy): RefundPolicy = p.copy(tiers = p.tiers.sortedByDescending { it.h })

    fun setPct(p: RefundPolicy, i: Int, v: Int): RefundPolicy =
        p.copy(tiers = p.tiers.mapIndexed { idx, t -> if (idx == i) t.copy(p = v.coerceIn(0, 100)) else t })

    fun setRest(p: RefundPolicy, v: Int): RefundPolicy = p.copy(rest = v.coerceIn(0, 100))
}
