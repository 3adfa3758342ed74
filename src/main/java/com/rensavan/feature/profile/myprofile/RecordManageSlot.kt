/*
 * Builds one record's panel actions from shared state: managingRecord holds the record whose panel
 * is open, pendingDeleteId marks a deletion awaiting confirmation, and toastMsg carries a message.
 * Every action sets managingRecord to null, so any action closes the panel, and every lambda is
 * remembered with rec as a key.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.records.wall.RecordWallViewModel

/**
 * 管理弹窗中某条记录的内容。
 *
 * 构造各动作（查看/分享/置顶/隐私切换/删除/广场开关），每个动作执行后都关闭管理弹窗，
 * 再交给 [RecordManageContent] 展示。
 */
internal class RecordManageSlot(
    private val rec: SportRecord,
    private val onOpenRecord: (String) -> Unit,
    private val onShareRecord: (String) -> Unit,
    private val wallVm: RecordWallViewModel,
    private val managingRecord: MutableState<SportRecord?>,
    private val pendingDeleteId: MutableState<String?>,
    private val toastMsg: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val onOpen = remember(onOpenRecord, rec) { { managingRecord.value = null; onOpenRecord(rec.id) } }
        // Null unless the record is PUBLIC and reviewStatus is "APPROVED"; in that case no share
        // action is passed on.
        val onShare = if (rec.visibility == RecordVisibility.PUBLIC && rec.reviewStatus == "APPROVED") remember(onShareRecord, rec) { { managingRecord.value = null; onShareRecord(rec.id) } } else null
        val onPin = remember(wallVm, rec) { { wallVm.setPinned(rec.id, !rec.pinned); managingRecord.value = null } }
        val onVisibility = remember(rec, wallVm) { {
            // Any visibility other than SELF_ONLY, including PUBLIC, switches to SELF_ONLY.
            val v = if (rec.visibility == RecordVisibility.SELF_ONLY) RecordVisibility.PUBLIC else RecordVisibility.SELF_ONLY
            wallVm.setVisibility(rec.id, v)
            managingRecord.value = null
        } }
        // Deletes nothing itself; it only marks rec.id for the confirmation buttons.
        val onDelete = remember(rec) { { pendingDeleteId.value = rec.id; managingRecord.value = null } }
        val onInSquare = remember(rec, wallVm) { {
            // 仅「公开 + 带图」的动态可纳入广场；移出广场不受此限制。
            if (!rec.inSquare && (rec.imageUrls.isEmpty() || rec.visibility != RecordVisibility.PUBLIC)) {
                // Example: a public record that has no images and is not in the square gets this
                // message, and setInSquare is never called.
                toastMsg.value = "仅公开且带图片的动态可展示到广场"
            } else {
                wallVm.setInSquare(rec.id, !rec.inSquare)
            }
            managingRecord.value = null
        } }
        RecordManageContent(rec, onOpen, onShare, onPin, onVisibility, onDelete, onInSquare)
    }
}
