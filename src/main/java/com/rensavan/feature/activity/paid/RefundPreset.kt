/*
 * Pairs preset labels with policies. of matches by data-class equality, so any other tiers or
 * rest, even a reordering, gives CUSTOM.
 */
package com.rensavan.feature.activity.paid

enum class RefundPreset(val label: String, val policy: RefundPolicy?) {
    LOOSE("宽松", RefundPolicy.LOOSE),
    STANDARD("标准", RefundPolicy.STANDARD),
    STRICT("严格", RefundPolicy.STRICT),
    CUSTOM("自定义", null);

    companion object {
        fun of(p: RefundPolicy) = entries.firstOrNull { e -> e.policy == p } ?: CUSTOM
    }
}
