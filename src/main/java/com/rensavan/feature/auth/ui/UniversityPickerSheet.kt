package com.rensavan.feature.auth.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 学校选择 sheet — 底部 sheet + 搜索框 + 选校。
 *
 *  - 本组件只接受已加载的 [universities] 列表。
 *  - empty：列表为空或搜索后无命中 → SbEmptyState「未找到相关学校」
 *  - success：展示可选列表，点击回调 [onPick]
 *
 * @param universities 已加载的候选列表
 * @param onPick 学校选择回调 (universityId, universityName)
 * @param onDismiss 关闭
 * @param selectedId 当前选中项 id（用于高亮，可空）
 */
@Composable
fun UniversityPickerSheet(
    universities: List<UniversityUi>,
    onPick: (id: String, name: String) -> Unit,
    onDismiss: () -> Unit,
    selectedId: String? = null,
) {
    // The search text is held with remember, not rememberSaveable, so it starts empty each time
    // the sheet enters composition and is not kept across configuration changes.
    var query by remember { mutableStateOf("") }
    // Keyed on query and universities, the filter reruns only when one of them changes, not on
    // every recomposition; for example, the query "TECH" still matches a name "Tech Institute"
    // because case is ignored.
    val filtered = remember(query, universities) {
        // isBlank treats a whitespace-only query as no filter and shows the full list, but a
        // non-blank query is not trimmed, so " Tech" only matches names that contain that leading
        // space.
        if (query.isBlank()) universities
        else universities.filter { it.name.contains(query, ignoreCase = true) }
    }

    // Dismissal goes straight to the sheet; a pick only calls onPick and does not close the sheet
    // here, so closing after a choice is up to the caller.
    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "选择学校",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            // Each keystroke writes query, which recomposes this function and reruns the filter
            // block above.
            SbTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "搜索学校",
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            if (filtered.isEmpty()) {
                SbEmptyState(title = "未找到相关学校")
            } else {
                // The 400dp cap makes a long list scroll inside the sheet instead of stretching
                // the sheet to fit every row.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp),
                ) {
                    // Keying by id keeps each row's identity stable as filtering removes rows;
                    // Compose requires these keys to be unique, so two universities sharing an id
                    // would fail at runtime.
                    items(
                        items = filtered,
                        key = { it.id },
                    ) { university ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPick(university.id, university.name) }
                                .padding(vertical = SbSpacingGenerated.md),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the name all width left over, so a long name wraps
                            // while the check icon keeps its place at the end.
                            Text(
                                text = university.name,
                                modifier = Modifier.weight(1f),
                                style = SbTypeGenerated.bodyMd,
                                color = SbColors.Neutral.ink,
                            )
                            // With selectedId null no id can be equal, so no row shows the check.
                            if (university.id == selectedId) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = "已选中",
                                    tint = SbColors.Brand.primary,
                                )
                            }
                        }
                        // The divider is emitted inside each item, so one also follows the last
                        // row.
                        HorizontalDivider(color = SbColors.Neutral.divider)
                    }
                }
            }
        }
    }
}
