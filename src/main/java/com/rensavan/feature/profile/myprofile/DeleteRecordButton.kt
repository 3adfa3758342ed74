/*
 * The click deletes through RecordWallViewModel.delete(id) and resets pendingDeleteId.
 * CancelDeleteButton clears that same state and RecordManageSlot sets it, so either dialog button
 * ends the pending deletion.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rensavan.feature.profile.records.wall.RecordWallViewModel

/**
 * 删除确认按钮（删除确认对话框的 `confirmButton`）。
 *
 * 点击后删除该记录并清除待删除标记。
 */
internal class DeleteRecordButton(
    private val wallVm: RecordWallViewModel,
    private val id: String,
    private val pendingDeleteId: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on wallVm and id, so a changed id rebuilds the lambda rather than reusing an older
        // one.
        val onDelete = remember(wallVm, id) { { wallVm.delete(id); pendingDeleteId.value = null } }
        TextButton(onClick = onDelete) { Text("\u5220\u9664") }
    }
}
