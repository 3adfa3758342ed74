/*
 * Draws three equally weighted option cards for the gender filter (no limit as null, "MALE",
 * "FEMALE") and writes the tapped card's value straight into the caller's genderState, which the
 * caller reads back.
 */
package com.rensavan.feature.square.board

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Female
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Male
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.common.warm.WarmOptionCard
import com.rensavan.feature.common.warm.WarmOptionIcon

@Composable
internal fun RowScope.GenderOptionRow(genderState: MutableState<String?>) {
    listOf(
        Triple(null, Icons.Outlined.Group, "不限"),
        Triple("MALE", Icons.Outlined.Male, "男"),
        Triple("FEMALE", Icons.Outlined.Female, "女"),
    ).forEach { (value, icon, label) ->
        val selected = genderState.value == value
        WarmOptionCard(
            label = label,
            selected = selected,
            onClick = { genderState.value = value },
            modifier = Modifier.weight(1f),
            height = 58.dp,
        ) {
            WarmOptionIcon(icon = icon, selected = it)
        }
    }
}
