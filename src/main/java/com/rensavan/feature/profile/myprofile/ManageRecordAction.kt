/*
 * Writing the record into shared managingRecord state opens its panel; every action in
 * RecordManageSlot writes null back to close it.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.runtime.MutableState
import com.rensavan.feature.profile.records.data.model.SportRecord

/**
 * 管理操作：将当前记录写入 managingRecord，以打开该记录的管理面板。
 */
internal class ManageRecordAction(
    private val record: SportRecord,
    private val managingRecord: MutableState<SportRecord?>,
) : () -> Unit {
    override fun invoke() {
        managingRecord.value = record
    }
}
