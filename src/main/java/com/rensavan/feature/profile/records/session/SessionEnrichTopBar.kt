/*
 * Builds the top bar, where the back action calls onDone directly and a delete action appears only
 * when a record is present. Delete removes nothing itself; it only sets showDeleteConfirm to true,
 * leaving the confirmation to whoever owns that state.
 */
package com.rensavan.feature.profile.records.session

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbTopBar
import com.rensavan.feature.profile.records.data.model.SportRecord

/** 顶栏:返回 + 标题 + 已有 record 时显示删除。 */
@Composable
internal fun SessionEnrichTopBar(
    topBarTitle: String,
    onDone: () -> Unit,
    record: State<SportRecord?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // The trailing list is chosen on each recomposition from record.value: null gives an empty
    // list, and a non-null record gives exactly one delete action.
    SbTopBar(
        title = topBarTitle,
        action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回"),
        trailing = if (record.value == null) listOf() else listOf(
            IconAction(Icons.Filled.Delete, { showDeleteConfirm.value = true }, "删除记录"),
        ),
    )
}
