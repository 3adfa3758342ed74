/*
 * Setting the shared pendingDeleteId state back to null drops the deletion that RecordManageSlot
 * marked, and leaves the record itself untouched.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * 取消删除按钮（删除确认对话框的 `dismissButton`）。
 *
 * 点击后清除待删除标记。
 */
internal class CancelDeleteButton(
    private val pendingDeleteId: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Remembered without keys, so the same click lambda is reused on every recomposition.
        val onCancel = remember { { pendingDeleteId.value = null } }
        TextButton(onClick = onCancel) { Text("取消") }
    }
}
