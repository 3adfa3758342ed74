/*
 * Serves as the collector passed to a Unit flow. Each emission first writes the prompt into the
 * shared toast state, then navigates to match/preferences.
 */
package com.rensavan.feature.match.filter

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.flow.FlowCollector

/** 先提示设置运动偏好，再跳转到运动偏好页。 */
internal class NavigateToPreferencesCollector(
    private val navController: NavController,
    private val toastMsg: MutableState<String?>,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        toastMsg.value = "先设置你的运动偏好，才能被搭子找到"
        navController.navigate("match/preferences")
    }
}
