/*
 * Renders a bottom-sheet picker for a school, driven entirely by the state flow of
 * UniversityPickerViewModel. Opening the sheet asks the view model to load for the given city, and
 * the collected state then picks one of two modes. In list mode, typing goes to onQueryChange and
 * a tapped row is handed to onPick as a Preset choice. In manual mode, typed text goes to
 * onManualTextChange and confirmManual produces the choice. Neither mode calls onDismiss after a
 * pick, so closing the sheet is left to the caller of onPick.
 */
package com.rensavan.feature.auth.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonSize
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.api.UniversityDto
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.data.model.normalizeSchoolName
import com.rensavan.feature.auth.data.model.schoolNameLength
import org.koin.compose.viewmodel.koinViewModel

/**
 * 选校弹层。
 *
 * 展示该城市预置高校；找不到可手动填写（manual）。
 * ViewModel 默认由 Koin 解析。
 */
@Composable
fun UniversitySearchSheet(
    city: String?,
    current: UniversityChoice?,
    onPick: (UniversityChoice) -> Unit,
    onDismiss: () -> Unit,
    viewModel: UniversityPickerViewModel = koinViewModel(),
) {
    // Keyed on city, so open runs on first composition and again only when the city argument
    // changes, not on every recomposition.
    LaunchedEffect(city) { viewModel.open(city) }
    val s by viewModel.state.collectAsState()
    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.88f)
                    .padding(horizontal = SbSpacingGenerated.lg),
        ) {
            Text(
                if (s.manualMode) "手动填写学校" else "选择学校",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Neutral.ink,
            )
            Spacer(Modifier.height(SbSpacingGenerated.sm))

            if (s.manualMode) {
                SbTextField(
                    value = s.manualText,
                    onValueChange = viewModel::onManualTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "填写学校全称，如：某某大学",
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // The counter is computed locally from the normalized text, while the confirm
                // button's enabled flag comes from s.manualValid in the view model, so the two can
                // disagree if their rules drift apart.
                val len = schoolNameLength(normalizeSchoolName(s.manualText))
                Text(
                    "$len/40 · 需 2–40 字",
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Neutral.ink3,
                )
                Spacer(Modifier.height(SbSpacingGenerated.lg))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    SbButton(
                        text = "返回列表",
                        onClick = viewModel::exitManual,
                        modifier = Modifier.weight(1f),
                        variant = SbButtonVariant.Ghost,
                    )
                    // If confirmManual returns null the click does nothing, so onPick only ever
                    // receives a non-null choice even if the button was enabled.
                    SbButton(
                        text = "确定",
                        onClick = {
                            val choice = viewModel.confirmManual() ?: return@SbButton
                            onPick(choice)
                        },
                        modifier = Modifier.weight(1f),
                        enabled = s.manualValid,
                    )
                }
            } else {
                SbTextField(
                    value = s.query,
                    onValueChange = viewModel::onQueryChange,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "搜索学校名称",
                    leadingIcon = Icons.Filled.Search,
                )
                Spacer(Modifier.height(SbSpacingGenerated.sm))

                // Weight 1f lets the results area take whatever height remains between the search
                // field and the manual-entry link, so the link stays pinned at the bottom while
                // the list scrolls.
                Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                    // Branch order matters: loading beats failure, which beats every empty state;
                    // e.g. loading=false, failed=false, searching=false, city="X", items empty
                    // skips the first four branches and shows the "city has no schools" state.
                    when {
                        s.loading -> {
                            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                        }

                        s.failed -> {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text("加载失败", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
                                Spacer(Modifier.height(SbSpacingGenerated.sm))
                                SbButton(
                                    text = "重试",
                                    onClick = viewModel::retry,
                                    variant = SbButtonVariant.Secondary,
                                    size = SbButtonSize.Sm,
                                )
                            }
                        }

                        // Only reached when not loading and not failed; with no city and no active
                        // search there is nothing to list yet, so the user is prompted to type.
                        !s.searching && s.city == null -> {
                            SbEmptyState(title = "输入学校名称搜索")
                        }

                        // An empty result during a search points the user at manual entry,
                        // distinct from the empty-city message below.
                        s.items.isEmpty() && s.searching -> {
                            SbEmptyState(title = "未找到，可手动填写")
                        }

                        s.items.isEmpty() -> {
                            SbEmptyState(title = "该城市暂未收录高校", body = "可搜索其他城市的学校，或手动填写")
                        }

                        else -> {
                            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                                // The else branch is only reached with searching=false when city
                                // is non-null, because the earlier branch caught a null city, so
                                // the header never interpolates null.
                                if (!s.searching) {
                                    item(key = "header") {
                                        Text(
                                            "${s.city}的高校",
                                            style = SbTypeGenerated.labelMd,
                                            color = SbColors.Neutral.ink3,
                                            modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.xs),
                                        )
                                    }
                                }
                                // Each university id must be unique within the list, since Compose
                                // rejects duplicate keys in a LazyColumn.
                                items(s.items, key = { it.id }) { u ->
                                    UniversityRow(
                                        u = u,
                                        showCity = s.searching,
                                        selected = (current as? UniversityChoice.Preset)?.id == u.id,
                                        onClick = { onPick(UniversityChoice.Preset(id = u.id, displayName = u.name)) },
                                    )
                                }
                            }
                        }
                    }
                }

                HorizontalDivider(color = SbColors.Neutral.divider)
                // The whole full-width text is the tap target for switching to manual mode;
                // padding is applied after clickable so the padded area also responds.
                Text(
                    "找不到我的学校？手动填写",
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.enterManual() }
                            .padding(vertical = SbSpacingGenerated.md),
                    textAlign = TextAlign.Center,
                    color = SbColors.Brand.primary,
                    style = SbTypeGenerated.bodyMd,
                )
            }
        }
    }
}

/**
 * Draws one list entry with its name taking the remaining width, an optional city label and a
 * check icon. It emits a divider after the Row, so each item in the list contributes two children.
 */
@Composable
private fun UniversityRow(
    u: UniversityDto,
    showCity: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(u.name, modifier = Modifier.weight(1f), style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        // The city is shown only in search results, which may span cities; when browsing one city
        // the list header already names it.
        if (showCity && u.city != null) {
            Text(u.city, style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
        }
        if (selected) {
            Icon(Icons.Filled.Check, contentDescription = "已选中", modifier = Modifier.size(18.dp), tint = SbColors.Brand.primary)
        }
    }
    HorizontalDivider(color = SbColors.Neutral.divider)
}
