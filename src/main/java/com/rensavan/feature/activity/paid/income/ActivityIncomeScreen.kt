/*
 * Shows an activity's income and settlement page: it collects the view model's UI state, asks the
 * model to load on entry, and renders one of three states. While income is null, it shows a
 * spinner when loading, or else an error line with a retry that calls load again. Once income is
 * present, it shows a scrolling list with a header, one row per income line, and a bottom spacer.
 */
package com.rensavan.feature.activity.paid.income

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.feature.activity.list.RaceInlineState
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import kotlin.comparisons.compareBy
import kotlin.comparisons.nullsLast
import kotlin.comparisons.naturalOrder

@Composable
fun ActivityIncomeScreen(
    nav: NavController,
    activityId: String,
    model: ActivityIncomeViewModel = koinViewModel { parametersOf(activityId) },
) {
    // Delegating to collectAsState recomposes the screen on every new ui value, so each branch
    // below reflects the latest loading, error and income fields.
    val state by model.ui.collectAsState()
    LoadOnEnterEffect { model.load() }

    RaceTheme {
        Column(Modifier.fillMaxSize().background(RaceColors.paper)) {
            RaceTopBar("收入与结算", { nav.popBackStackSafely() })

            val income = state.income
            if (income == null) {
                // 加载 / 错误态共用沉浸式比赛页强调色。错误文案走后端真实 message，
                // blank 或泛化“加载失败”才落到安全兜底。
                if (state.loading) {
                    Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = RaceColors.ink)
                    }
                } else {
                    // An error of "网络超时" is shown as it is, while null, "  " or "加载失败" all become
                    // "加载失败，请重试".
                    val msg = state.error?.takeIf { it.isNotBlank() && it != "加载失败" } ?: "加载失败，请重试"
                    RaceInlineState(msg, "重试") { model.load() }
                }
                // Leaving the Column lambda here keeps the list from being composed, so everything
                // after this point can rely on income being non-null.
                return@Column
            }

            // Weight 1f gives the list the Column's remaining height below the top bar.
            LazyColumn(modifier = Modifier.weight(1f)) {
                item { ActivityIncomeHeader(income = income, state = state) }

                // 列表按编号升序排，无编号（null）排到末尾。
                val sortedLines = income.lines.sortedWith(
                    compareBy(nullsLast(naturalOrder())) { it.bibNo },
                )

                // With bibNo values 12, null and 3, the rows run 3, 12, null. Each key comes from
                // incomeLineKey, given the row's sorted index and its line.
                itemsIndexed(sortedLines, key = { i, l -> incomeLineKey(i, l) }) { _, line ->
                    IncomeLineRow(line)
                }

                item { IncomeFooter() }
            }
        }
    }
}

@Composable
private fun IncomeFooter() {
    // The navigation bar inset is added outside the 40dp height, so the last row can scroll clear
    // of the system bar.
    Spacer(Modifier.navigationBarsPadding().height(40.dp))
}
