/*
 * Works as a no-argument click handler: each call checks record.hasTrack() afresh and forwards
 * only record.id to the callback it picks.
 */
package com.rensavan.feature.profile.myprofile

import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.ui.hasTrack

/**
 * 查看记录：有轨迹时走 onOpenRecordDetail，否则走 onOpenRecord。
 */
internal class RecordOpenAction(
    private val record: SportRecord,
    private val onOpenRecordDetail: (String) -> Unit,
    private val onOpenRecord: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val hasTrack = record.hasTrack()
        if (hasTrack) onOpenRecordDetail(record.id) else onOpenRecord(record.id)
    }
}
