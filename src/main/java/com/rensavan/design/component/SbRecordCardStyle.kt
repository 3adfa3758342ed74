package com.rensavan.design.component

/** Visual variant for an [SbRecordCard]. */
enum class SbRecordCardStyle {
    Classic,

    Warm,
}
