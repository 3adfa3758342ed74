/*
 * Lists three verification modes, which parse matches by exact, case-sensitive name, so
 * "simulated" also yields REAL_PERSON.
 */
package com.rensavan.feature.kyc.data

/**
 * KYC 验证模式。
 */
enum class KycMode {
    SIMULATED,
    TWO_FACTOR,
    REAL_PERSON,
    ;

    companion object {
        /** 按枚举名解析模式；未知值或 null 回落为 REAL_PERSON。 */
        fun parse(raw: String?): KycMode =
            KycMode.entries.firstOrNull { it.name == raw } ?: REAL_PERSON
    }
}
